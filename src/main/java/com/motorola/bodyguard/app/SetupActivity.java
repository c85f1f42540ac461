/*
 * Drives the main setup wizard in one activity. mCurrentStep names the current screen, and
 * updateSetupState swaps in a new SetupFragment for it and sets both button labels and their
 * visibility. The button handlers and onBackPressed notify the current fragment, then mostly move
 * through the enum order, with jumps around the profile check. USER_PROFILE_CHECKER_SCN has no
 * buttons and moves forward through updateProfileSearchResult: to contacts when a profile was
 * found, otherwise to user info. Setup ends with RESULT_OK after the emergency action screen, or
 * RESULT_CANCELED when abandoned on the welcome or agreement screen.
 */
package com.motorola.bodyguard.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.analytics.AnalyticsManager;
import com.motorola.bodyguard.ui.SetupContactsFragment;
import com.motorola.bodyguard.ui.SetupEmergencyActionFragment;
import com.motorola.bodyguard.ui.SetupEmergencyNumFragment;
import com.motorola.bodyguard.ui.SetupFragment;
import com.motorola.bodyguard.ui.SetupInitialFragment;
import com.motorola.bodyguard.ui.SetupProfileCheckerFragment;
import com.motorola.bodyguard.ui.SetupUserAgreementFragment;
import com.motorola.bodyguard.ui.SetupUserProfileFragment;
import com.motorola.bodyguard.util.Log;

/**
 * Main setup activity. Walks the user through the app setup steps.
 *
 */
public class SetupActivity extends AbstractSetupActivity implements OnClickListener {
	private static final String LOGTAG = SetupActivity.class.getSimpleName();
	private static final String IMAGE_TYPE = "image/*";
	
	private AnalyticsManager mAnalyticsMngr;
	private SetupFragment mCurFragment;
	private SetupStep mCurrentStep;
	private SetupStep mStartStep;
	private TextView mPositiveTextView;
	private TextView mNegativeTextView;
	private SetupUserProfileFragment mPhotoPickRequester;
	// whether the user's own profile was found; if so, the user info screen is skipped
	private boolean mProfileFound = false;

	private static final int PICK_PHOTO_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(LOGTAG, "onCreate+");
		setContentView(R.layout.activity_setup);
		mAnalyticsMngr = new AnalyticsManager(getApplicationContext());
		
		mPositiveTextView = (TextView) findViewById(R.id.textViewPositive);
		mPositiveTextView.setOnClickListener(this);
		mNegativeTextView = (TextView) findViewById(R.id.textViewNegative);
		mNegativeTextView.setOnClickListener(this);

		// The start step decides where back finishes the activity; here it is WELCOME_SCN.
		mStartStep = SetupStep.WELCOME_SCN;

		mCurrentStep = mStartStep;
		updateSetupState();
	}
	
	@Override
	public void onBackPressed() {
		Log.v(LOGTAG, "onBackPressed");
		
		mCurFragment.onNegativeAction();
		
		// Back mirrors the negative button, except that on the agreement screen it returns to
		// welcome instead of cancelling.
		if (mCurrentStep.equals(SetupStep.WELCOME_SCN) || 
				(mCurrentStep.equals(SetupStep.USER_INFO_SCN) &&
				 mStartStep.equals(SetupStep.USER_INFO_SCN))) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (mCurrentStep.equals(SetupStep.CONTACTS_SCN)) {
			// The profile checker is skipped going back. With a profile found, contacts returns to
			// the agreement screen; otherwise it returns to user info, which itself returns to the
			// agreement screen.
			mCurrentStep = mProfileFound ? SetupStep.USER_AGREEMENT_SCN : SetupStep.USER_INFO_SCN;
			updateSetupState();
		} else if (mCurrentStep.equals(SetupStep.USER_INFO_SCN)) {
			mCurrentStep = SetupStep.USER_AGREEMENT_SCN;
			updateSetupState();
		} else {
			mCurrentStep = mCurrentStep.getPrev();
			updateSetupState();
		}
	}

	@Override
	public void onClick(View view) {
		InputMethodManager inputMethodManager = 
				(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null) {
			inputMethodManager.hideSoftInputFromWindow(
					v.getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		switch(view.getId()) {
		case R.id.textViewPositive: 
			// On contacts the step is advanced before onPositiveAction, and this method does not
			// call updateSetupState, so the next screen is not shown from here.
			if (mCurrentStep.equals(SetupStep.CONTACTS_SCN)) {
				mCurrentStep = mCurrentStep.getNext();
				mCurFragment.onPositiveAction();
				return;
			}
			
			mCurFragment.onPositiveAction();
			// The emergency action screen is last: its fragment runs its positive action first,
			// then the wizard finishes with RESULT_OK.
			if (mCurrentStep.equals(SetupStep.EMERGENCY_MODE_ACTION_SCN)) {
				setResult(RESULT_OK);
				finish();
				return;
			}

			// Example: positive on the agreement screen moves to USER_PROFILE_CHECKER_SCN, whose
			// fragment then reports through updateProfileSearchResult.
			mCurrentStep = mCurrentStep.getNext();
			break;
		case R.id.textViewNegative: 
			mCurFragment.onNegativeAction();
			// The agreement screen's negative button cancels the whole setup rather than returning
			// to welcome.
			if (mCurrentStep.equals(SetupStep.WELCOME_SCN) ||
					mCurrentStep.equals(SetupStep.USER_AGREEMENT_SCN)) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			} else if (mCurrentStep.equals(SetupStep.CONTACTS_SCN)) {
				// This uses the same jump as back, so the profile checker is never re-entered from
				// contacts.
				mCurrentStep = mProfileFound ? SetupStep.USER_AGREEMENT_SCN : SetupStep.USER_INFO_SCN;
				updateSetupState();
				return;
			} else if (mCurrentStep.equals(SetupStep.USER_INFO_SCN)) {
				mCurrentStep = SetupStep.USER_AGREEMENT_SCN;
				updateSetupState();
				return;
			}
			
			mCurrentStep = mCurrentStep.getPrev();
			break;
		default:
			throw new IllegalArgumentException("Unknown setup state");
		}
		updateSetupState();
	}
	
	/**
	 * Each call builds a new fragment for mCurrentStep, so returning to a step starts it fresh. A
	 * label id of 0 makes that button invisible: the welcome and user info screens hide the
	 * negative button, and the profile checker hides both.
	 */
	public void updateSetupState() {
		Log.v(LOGTAG, "update Setup State - " + mCurrentStep.name());
		switch(mCurrentStep) {
		case WELCOME_SCN:
			mCurFragment = new SetupInitialFragment();	
			break;
		case USER_AGREEMENT_SCN:
			mCurFragment = new SetupUserAgreementFragment();
			break;
		case USER_PROFILE_CHECKER_SCN:
			mCurFragment = new SetupProfileCheckerFragment();
			break;
		case USER_INFO_SCN:
			mCurFragment = new SetupUserProfileFragment();
			break;
		case CONTACTS_SCN:
			mCurFragment = SetupContactsFragment.getInstance(false);
			break;
		case PICK_EMERGENCY_NO_SCN:
			mCurFragment = new SetupEmergencyNumFragment();
			break;
		case EMERGENCY_MODE_ACTION_SCN:
			mCurFragment = new SetupEmergencyActionFragment();
			break;
		default:
			throw new IllegalArgumentException("Unknown setup state");
		}

		if (mCurrentStep.negStringResId != 0) {
			mNegativeTextView.setVisibility(View.VISIBLE);
			mNegativeTextView.setText(mCurrentStep.negStringResId);
		} else
			mNegativeTextView.setVisibility(View.INVISIBLE);
		
		if (mCurrentStep.posStringResId != 0) {
			mPositiveTextView.setVisibility(View.VISIBLE);
			mPositiveTextView.setText(mCurrentStep.posStringResId);
		} else
			mPositiveTextView.setVisibility(View.INVISIBLE);
		
		// commitAllowingStateLoss lets the swap go through even after the activity state was
		// saved, but such a change may not survive a state restore.
		getFragmentManager()
			.beginTransaction()
			.replace(R.id.setup_container, mCurFragment)
			.commitAllowingStateLoss();	
	}
	
	/**
	 * Called when profile picture is not good and user wants to choose alternate picture.
	 * 
	 * @param fragment the fragment that receives the picked photo
	 */
	public void requestPhotoPicker(SetupUserProfileFragment fragment) {
		Log.v(LOGTAG, "User trying to choose alternative image for profile pic");
		// The requesting fragment is kept so onActivityResult can hand it the picked image.
		mPhotoPickRequester = fragment;
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType(IMAGE_TYPE);
		startActivityForResult(photoPickerIntent, PICK_PHOTO_CODE);
	}
	
	/**
	 * Called by the SetupProfileCheckerFragment when it is done checking user profile existence. 
	 * 
	 * @param found True if profile is found, false otherwise
	 */
	public void updateProfileSearchResult(boolean found) {
		// A result arriving on any other step is logged and dropped, so a late report cannot move
		// the wizard.
		if (mCurrentStep.equals(SetupStep.USER_PROFILE_CHECKER_SCN) == false) {
			Log.e(LOGTAG, "Received updateProfileSearchResult in wrong state");
			return;
		}
		
		mProfileFound = found;
		if (mProfileFound) {
			mCurrentStep = SetupStep.CONTACTS_SCN;
		} else {
			mCurrentStep = SetupStep.USER_INFO_SCN;
		}
		updateSetupState();
	}
	
	/**
	 * Result method for user photo picking.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.v(LOGTAG, "onActivityResult+");
		
		switch(requestCode) {
		case PICK_PHOTO_CODE:
			// Without a stored requester there is no fragment to receive the photo, so the result
			// is dropped.
			if (mPhotoPickRequester == null) {
				Log.w(LOGTAG, "Received PICK_PHOTO_CODE request when requester not set. Ignoring!");
				return;
			}

			if (resultCode == Activity.RESULT_OK) {
				// With RESULT_OK, the returned intent's data Uri is the picked image. It goes to
				// the fragment, and an analytics event is sent.
				Uri photoUri = intent.getData();
				mPhotoPickRequester.setNewPhoto(photoUri);
				mAnalyticsMngr.sendEvent(AnalyticsManager.SETUP_CATEGORY, "PROFILE_PIC_CHANGED", "", "0");
			} else {
				Log.v(LOGTAG, "User did not pick a photo!");
			}
			break;
		default:
			// Any request code other than PICK_PHOTO_CODE throws, so each new
			// startActivityForResult call needs its own case here.
			throw new IllegalArgumentException("Unknown request code");						
		}		
	}

	@Override
	public void enablePositiveAction(boolean enable) {
		mPositiveTextView.setEnabled(enable);
	}
	
	@Override
	public void enableNegativeAction(boolean enable) {
		mNegativeTextView.setEnabled(enable);
	}
	
	// The steps and activities within the app setup process
	private enum SetupStep {
		/**
		 * Constant order is the forward path used by getNext and getPrev. Each step carries the
		 * negative label id and then the positive one, and 0 hides that button. The handlers also
		 * jump around USER_PROFILE_CHECKER_SCN and USER_INFO_SCN by name, so reordering the
		 * constants changes several paths.
		 */
		WELCOME_SCN(0, R.string.setup_get_started), 
		USER_AGREEMENT_SCN(R.string.setup_not_now, R.string.setup_i_agree),
		USER_PROFILE_CHECKER_SCN(0, 0), 
		USER_INFO_SCN(0, R.string.setup_next), 
		CONTACTS_SCN(R.string.setup_previous, R.string.setup_next), 
		PICK_EMERGENCY_NO_SCN(R.string.setup_previous, R.string.setup_next), 
		EMERGENCY_MODE_ACTION_SCN(R.string.setup_previous, R.string.setup_done);
		private final int negStringResId;
		private final int posStringResId;

		private SetupStep(int negStringResId, int posStringResId) {
			this.negStringResId = negStringResId;
			this.posStringResId = posStringResId;
		}
		/**
		 * Returns null past the last step; the positive handler finishes on the last step before
		 * asking.
		 */
		public SetupStep getNext() {
			return (this.ordinal() < SetupStep.values().length - 1) ? 
					SetupStep.values()[this.ordinal() + 1] : null;
		}
		
		/**
		 * Returns null before the first step; the negative and back handlers finish on the welcome
		 * step before asking.
		 */
		public SetupStep getPrev() {
			return (this.ordinal() > 0) ? 
					SetupStep.values()[this.ordinal() - 1] : null;
		}
	}
}
