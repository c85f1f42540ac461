/*
 * Builds the help menu: it sets the title of the shared custom action bar, hides its switch, and
 * wires five topic entries to one click handler. Each click opens HelpDetailsActivity with the
 * chosen topic constant stored as an extra under the key read from the topic_key string resource.
 */
package com.motorola.bodyguard.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.HelpDetailsActivity;
import com.motorola.bodyguard.util.Log;

public class HelpFragment extends Fragment implements View.OnClickListener {
    private static final String LOGTAG = HelpFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");

        ActionBar actionBar = getActivity().getActionBar();
        // Relies on the host having installed a custom action bar view that contains both a title
        // and a switch_button; without one these lookups fail.
        TextView actionBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        actionBarTitle.setText(R.string.help_actionbar_title);
        Switch actionBarSwitch = (Switch) actionBar.getCustomView().findViewById(
                R.id.switch_button);
        // INVISIBLE hides the switch but keeps its space in the action bar layout.
        actionBarSwitch.setVisibility(View.INVISIBLE);

        View view = inflater.inflate(R.layout.fragment_help_screen, container, false);

        TextView tv = (TextView) view.findViewById(R.id.tvAlertTypes);
        // All five entries share this fragment as their listener; onClick tells them apart by view
        // id.
        tv.setOnClickListener(this);

        tv = (TextView) view.findViewById(R.id.tvDanger);
        tv.setOnClickListener(this);

        tv = (TextView) view.findViewById(R.id.tvMeetMe);
        tv.setOnClickListener(this);

        tv = (TextView) view.findViewById(R.id.tvFollowMe);
        tv.setOnClickListener(this);

        tv = (TextView) view.findViewById(R.id.tvLearnMore);
        tv.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The extra's key comes from a string resource, so the reader of the intent must look the
        // topic up under the same resource string.
        String topicKey = getString(R.string.topic_key);
        Intent helpIntent = new Intent(getActivity(), HelpDetailsActivity.class);
        // For example, a tap on tvMeetMe stores HelpDetailsActivity.MEET_ME, the same constant
        // that HelpTopicsFragment maps to the meet-me layout and title.
        switch (v.getId()) {
            case R.id.tvAlertTypes:
                helpIntent.putExtra(topicKey, HelpDetailsActivity.ALERT_TYPES);
                break;
            case R.id.tvDanger:
                helpIntent.putExtra(topicKey, HelpDetailsActivity.DANGER);
                break;
            case R.id.tvMeetMe:
                helpIntent.putExtra(topicKey, HelpDetailsActivity.MEET_ME);
                break;
            case R.id.tvFollowMe:
                helpIntent.putExtra(topicKey, HelpDetailsActivity.FOLLOW_ME);
                break;
            case R.id.tvLearnMore:
                helpIntent.putExtra(topicKey, HelpDetailsActivity.STAY_CONNECTED);
                break;
            default:
                Log.e(LOGTAG, "Click on unknown element. Ignoring!");
                break;
        }
        getActivity().startActivity(helpIntent);
    }
}
