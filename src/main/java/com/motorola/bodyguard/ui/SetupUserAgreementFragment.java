/*
 * Records the user's choice on the setup consent screen and lets them open the privacy policy.
 * onCreateView inflates the layout. When the fragment is attached to an activity, it also creates
 * the AnalyticsManager and wires the view-details link, which logs the click and starts
 * PrivacyPolicyActivity. onPositiveAction and onNegativeAction each report the choice twice: once
 * through AnalyticsManager and once through the BodyguardCheckIn singleton, with the same
 * category. Both action callbacks use the manager created in onCreateView, so the view must have
 * been created while attached before either is called.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.analytics.AnalyticsManager;
import com.motorola.bodyguard.analytics.BodyguardCheckIn;
import com.motorola.bodyguard.app.PrivacyPolicyActivity;
import com.motorola.bodyguard.util.Log;

public class SetupUserAgreementFragment extends SetupFragment {

    private static final String LOGTAG = SetupUserAgreementFragment.class.getSimpleName();

    /**
     * Assigned only in onCreateView, and only when getActivity is non-null; otherwise it stays
     * null.
     */
    private AnalyticsManager mAnalyticsMngr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");

        View rootView = inflater.inflate(R.layout.fragment_setup_user_agreement,
                container, false);

        // Init the analytics manager
        final Activity host = getActivity();

        // getActivity returns null when the fragment is not attached; the layout is then returned
        // with no click listener and no analytics manager.
        if (host != null) {
            mAnalyticsMngr = new AnalyticsManager(host.getApplicationContext());

            // Init view details click listener
            TextView viewDetails = (TextView) rootView.findViewById(R.id.view_details);

            viewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v(LOGTAG, "User viewing more info on privacy");

                    mAnalyticsMngr.sendEvent(AnalyticsManager.SETUP_CATEGORY,
                                             "VIEW_DETAILS_CLICK",
                                             "view more privacy info", "0");
                    // The same click goes to a second log; host is the activity captured when the
                    // view was created, not the one current at click time.
                    BodyguardCheckIn
                        .getInstance()
                        .logClickEvent(host.getApplicationContext(),
                                AnalyticsManager.SETUP_CATEGORY,
                                "VIEW_DETAILS_CLICK",
                                "view more privacy info");

                    Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                    intent.putExtra(PrivacyPolicyActivity.SHOW_CONSENT_KEY, false);
                    startActivity(intent);
                }
            });
        }
       return rootView;
    }

    /**
     * Logs consent to both channels; does nothing when the fragment is detached.
     */
    @Override
    public void onPositiveAction() {
        // User consent given
        final Activity host = getActivity();

        if (host != null) {
            mAnalyticsMngr.sendEvent(AnalyticsManager.SETUP_CATEGORY,
                    "USER_CONSENT_GIVEN",
                    "I agree", "1");
            BodyguardCheckIn
                .getInstance()
                .logClickEvent(host.getApplicationContext(),
                        AnalyticsManager.SETUP_CATEGORY,
                        "USER_CONSENT_GIVEN",
                        "I agree");
        }
    }

    /**
     * Logs the refusal to both channels; does nothing when the fragment is detached.
     */
    @Override
    public void onNegativeAction() {
        // User consent revoked
        final Activity host = getActivity();

        if (host != null) {
            mAnalyticsMngr.sendEvent(AnalyticsManager.SETUP_CATEGORY,
                    "USER_CONSENT_REVOKED",
                    "Not now", "0");
            BodyguardCheckIn
                .getInstance()
                .logClickEvent(host.getApplicationContext(),
                        AnalyticsManager.SETUP_CATEGORY,
                        "USER_CONSENT_REFUSE",
                        "Not now");
        }
    }
}
