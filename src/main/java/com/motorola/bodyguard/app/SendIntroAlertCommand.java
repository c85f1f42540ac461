/*
 * Sends one SMS invitation, split into parts as needed, to each contact whose role matches the
 * mode but who does not also hold the other role. The text is the invitation string, a newline,
 * then the app signature. No sent or delivery intents are passed, so no send outcome is reported
 * back. It asserts it is off the main thread and returns at once for a null or empty list.
 */
package com.motorola.bodyguard.app;

import android.content.Context;
import android.telephony.SmsManager;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.util.List;

public class SendIntroAlertCommand implements ICommandInterface {
	private static final String LOGTAG = SendIntroAlertCommand.class.getSimpleName();

	private final List<AlertContact> mAlertContacts;
	private final IntroAlertMode mIntroMode;

	public enum IntroAlertMode {
		EMERGENCY_CONTACT, LOCATION_SHARE_CONTACT
	}

	/**
	 * 
	 * @param contacts
	 *            the list of contacts may contain contacts which are both emergency contacts as well as location-sharing contacts;
	 *            these are not sent the intro message
	 */
	public SendIntroAlertCommand(IntroAlertMode mode, List<AlertContact> contacts) {
		mIntroMode = mode;
		mAlertContacts = contacts;
	}

	@Override
	public void execute(Context c) {
		Utils.assertNotInMainThread();

		if (mAlertContacts == null || mAlertContacts.size() == 0) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(c.getString(R.string.sms_invitation_text));
		sb.append("\n").append(c.getString(R.string.sms_app_signature_no_time));
		String msg = sb.toString();

		SmsManager smsManager = SmsManager.getDefault();
		for (AlertContact contact : mAlertContacts) {
			boolean sendMsg = false;
			// Example: in EMERGENCY_CONTACT mode, an emergency contact without location sharing is
			// sent the text. A contact who also shares location is skipped, and so is a contact in
			// neither role.
			if (mIntroMode == IntroAlertMode.EMERGENCY_CONTACT && contact.isEmergencyContact() && !contact.isLocationShared()) {
				sendMsg = true;
			} else if (mIntroMode == IntroAlertMode.LOCATION_SHARE_CONTACT && contact.isLocationShared() && !contact.isEmergencyContact()) {
				sendMsg = true;
			}

			Log.v(LOGTAG, "Sending msg - " + contact.getName() + " loc: " + contact.isLocationShared() + " emer: " + contact.isEmergencyContact() + " sendMsg: " + sendMsg);
			if (sendMsg) {
				smsManager.sendMultipartTextMessage(contact.getNumber(),
						null, // service center
						smsManager.divideMessage(msg),
						null, // PendingIntent sentIntents,
						null); // PendingIntent deliveryIntents
			}
		}

		// This count is the size of the whole list, including skipped contacts.
		Log.v(LOGTAG, "SMSs sent to " + mAlertContacts.size() + " contacts");
		Log.v(LOGTAG, "SMS body - " + msg + "; len - " + msg.length());
	}
}
