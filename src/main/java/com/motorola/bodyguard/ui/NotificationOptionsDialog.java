/*
 * Shows a dialog with no title and three radio choices for how people are told when they are
 * added. The choice starts from the value saved in the default shared preferences. Pressing done
 * saves the chosen enum name under the notify-people key, passes the matching display string to
 * the target settings fragment when one is set, and then dismisses. Cancel only dismisses. The
 * saved name is read back through NotifyPeopleOption.valueOf, so the key and the enum names have
 * to stay in step.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Log;

public class NotificationOptionsDialog extends DialogFragment {
	private static final String LOGTAG = NotificationOptionsDialog.class
			.getSimpleName();

	/**
	 * The constant names are what get saved, so renaming one makes valueOf fail on values already
	 * stored.
	 */
	public static enum NotifyPeopleOption {
		AUTO_NOTIFY, ALWAYS_ASK, NEVER_NOTIFY
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(LOGTAG, "onCreateView+");
		View v = inflater.inflate(R.layout.notif_options_dialog, container,
				false);
		final Activity hostActivity = getActivity();
		if (hostActivity == null) {
			return null;
		}
		final RadioGroup radioGroup = (RadioGroup) v
				.findViewById(R.id.radio_actions);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.v(LOGTAG, "Checked - "
						+ checkedId);
			}
		});

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(hostActivity
						.getApplicationContext());
		// A missing value falls back to ALWAYS_ASK. A stored string that is not one of the
		// constant names makes valueOf throw IllegalArgumentException.
		NotifyPeopleOption option = NotifyPeopleOption.valueOf(prefs.getString(
				getString(R.string.settings_notify_people),
				NotifyPeopleOption.ALWAYS_ASK.name()));

		switch (option) {
		case AUTO_NOTIFY:
			radioGroup.check(R.id.radio_auto_notify);
			break;
		case ALWAYS_ASK:
			radioGroup.check(R.id.radio_always_ask);
			break;
		case NEVER_NOTIFY:
			radioGroup.check(R.id.radio_never_notify);
			break;
		default:
			break;
		}

		Button done = (Button) v.findViewById(R.id.positive);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(hostActivity
								.getApplicationContext());
				SharedPreferences.Editor ed = preferences.edit();

				// This is null when the dialog was shown without a target fragment, and each
				// branch checks for that before updating the summary.
				SettingsFragment frag = (SettingsFragment) getTargetFragment();
				// When no button is checked the id is -1, so nothing is written, but apply and
				// dismiss still run.
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.radio_auto_notify:
					ed.putString(hostActivity
							.getString(R.string.settings_notify_people),
							NotifyPeopleOption.AUTO_NOTIFY.name());
					if (frag != null) {
						frag.updatePeopleNotifOption(hostActivity
								.getString(R.string.settings_people_auto_notify));
					}
					break;
				case R.id.radio_always_ask:
					ed.putString(hostActivity
							.getString(R.string.settings_notify_people),
							NotifyPeopleOption.ALWAYS_ASK.name());
					if (frag != null) {
						frag.updatePeopleNotifOption(hostActivity
								.getString(R.string.settings_people_always_ask));
					}
					break;
				case R.id.radio_never_notify:
					ed.putString(hostActivity
							.getString(R.string.settings_notify_people),
							NotifyPeopleOption.NEVER_NOTIFY.name());
					if (frag != null) {
						frag.updatePeopleNotifOption(hostActivity
								.getString(R.string.settings_people_never_notify));
					}
					break;
				default:
					break;
				}
				// apply updates the in-memory preferences at once and writes to disk in the
				// background, so a read right after sees the new value.
				ed.apply();
				// This dismisses even after the activity has saved its state, where a plain
				// dismiss would throw.
				NotificationOptionsDialog.this.dismissAllowingStateLoss();
			}
		});

		Button cancel = (Button) v.findViewById(R.id.negative);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationOptionsDialog.this.dismissAllowingStateLoss();
			}
		});

		return v;
	}
}
