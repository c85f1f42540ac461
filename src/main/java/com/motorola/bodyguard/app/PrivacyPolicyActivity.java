/*
 * Shows the legal and privacy screen with an up button, a link that fires the privacy controls
 * settings action, and an optional consent checkbox. The checkbox is shown only when the starting
 * intent sets SHOW_CONSENT_KEY to true. Unchecking it does not withdraw consent directly; it opens
 * TurnOffAppDialogFragment and puts the tick back.
 */
package com.motorola.bodyguard.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.ui.TurnOffAppDialogFragment;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

/**
 * Simple activity to display legal and privacy information.
 */
public class PrivacyPolicyActivity extends Activity implements OnCheckedChangeListener {

	private static final String LOGTAG = PrivacyPolicyActivity.class.getSimpleName();
	/**
	 * Intent Extra key indicating that the Activity should display an option for the user to revoke
	 * app consent.
	 */
	public static final String SHOW_CONSENT_KEY = "show_consent_key";
	private static final String ACTION_MOTOROLA_PRIVACY_CONTROLS = "com.motorola.intent.action.PRIVACY_CONTROLS_SETTINGS";
    
	private CheckBox mCheckBox;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(LOGTAG, "onCreate()+");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.privacy_policy_title);
		setContentView(R.layout.activity_privacy_policy);
		mCheckBox = (CheckBox)findViewById(R.id.checkbox);
		TextView privacyLink = (TextView) findViewById(R.id.policy_details_link);
		
		boolean showConsentPane = getIntent().getBooleanExtra(SHOW_CONSENT_KEY, false); 
		if (!showConsentPane) {
			// GONE also removes the box from the layout, although the listener below is still
			// attached.
			mCheckBox.setVisibility(View.GONE);
		}
		mCheckBox.setOnCheckedChangeListener(this);
		privacyLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(ACTION_MOTOROLA_PRIVACY_CONTROLS);
				// The intent has only an action and no package, so any activity handling that
				// action can receive it.
				Utils.startActivityFailSafe(v.getContext(), intent);
			}
		});
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Returns true for the up button, which just finishes; other items return whatever the
    	// base class returns.
    	boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
			finish();
            break;
        default:
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			Log.v(LOGTAG, "User revoked consent. Showing turn-off dialog");
			DialogFragment dialog = new TurnOffAppDialogFragment();
			dialog.show(getFragmentManager(), "TurnOffAppDialogFragment");
			// Re-ticking the box calls this listener again with isChecked true, which lands in the
			// warning branch below. The box therefore stays ticked, and any turn-off is left to
			// the dialog.
			mCheckBox.setChecked(true);
		} else {
			Log.w(LOGTAG,"User gave consent via checkbox?. Shouldn't happen. Ignore");
		}
	}
		
}
