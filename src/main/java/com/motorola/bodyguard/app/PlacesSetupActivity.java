/*
 * Runs a two-step setup flow, first places and then contacts, inside one activity. Each time the
 * step changes, a new SetupFragment is swapped into R.id.setup_container. mCurrentStep holds the
 * step. onClick and onBackPressed first pass the action to the current fragment through
 * onPositiveAction or onNegativeAction, then move the step and call updateSetupState.
 * updateSetupState builds the fragment and labels the two buttons from the step's resource ids. If
 * location services are off at start, a dialog is shown over the flow.
 */
package com.motorola.bodyguard.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.ui.BodyguardDialog;
import com.motorola.bodyguard.ui.SetupContactsFragment;
import com.motorola.bodyguard.ui.SetupFragment;
import com.motorola.bodyguard.ui.SetupPlacesFragment;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

/**
 * Used to set up geo-fences linked to user added places.
 * Shows the places screen first; moving forward from it shows the contacts screen.
 */
public class PlacesSetupActivity extends AbstractSetupActivity implements OnClickListener {
	private static final String LOGTAG = PlacesSetupActivity.class.getSimpleName();

	private SetupFragment mCurFragment;
	private SetupStep mCurrentStep;
	
	private TextView mPositiveTextView;
	private TextView mNegativeTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(LOGTAG, "onCreate()+");
		setContentView(R.layout.activity_setup);
		
		// The dialog only offers a detour. The setup screen below is still built whatever the user
		// picks, and only the cancel button ends the activity.
		if (!Utils.isLocationServiceEnabled(this)) {
			final BodyguardDialog dialog = BodyguardDialog.getInstance(
					R.string.loc_sharing_dialog_title,
					R.string.loc_sharing_dialog_body,
					R.string.loc_settings_button_label,
					android.R.string.cancel);
			
			dialog.setPositiveClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					dialog.dismiss();
				}
			});
			dialog.setNegativeClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			dialog.show(getFragmentManager(), "LocShareConsent Dialog");
		}

		// The buttons must be bound before updateSetupState, which sets their labels and
		// visibility.
		mPositiveTextView = (TextView) findViewById(R.id.textViewPositive);
		mPositiveTextView.setOnClickListener(this);
		mNegativeTextView = (TextView) findViewById(R.id.textViewNegative);
		mNegativeTextView.setOnClickListener(this);

		mCurrentStep = SetupStep.PICK_PLACES_SCN;
		updateSetupState();
		
	}
	
	@Override
	public void onBackPressed() {
		Log.v(LOGTAG, "onBackPressed");
		// The fragment hears the negative action before the step changes, while it is still the
		// shown screen. From the first step, back ends the activity; from contacts, it returns to
		// places.
		mCurFragment.onNegativeAction();
		if (mCurrentStep.equals(SetupStep.PICK_PLACES_SCN)) {
			finish();
		} else {
			mCurrentStep = mCurrentStep.getPrev();
			updateSetupState();
		}
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden first so it does not stay open over the next fragment. With
		// nothing focused there is no window token, so this step is skipped.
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
			mCurFragment.onPositiveAction();
			// On the last step the positive action is left to the fragment, so neither the step
			// nor the fragment changes here.
			if (mCurrentStep.equals(SetupStep.CONTACTS_SCN)) {
				return;
			}
			mCurrentStep = mCurrentStep.getNext();
			break;
		case R.id.textViewNegative: 
			mCurFragment.onNegativeAction();
			if (mCurrentStep.equals(SetupStep.PICK_PLACES_SCN)) {
				// Only the negative button on the first step sets RESULT_CANCELED; back on that
				// step finishes without setting a result.
				setResult(RESULT_CANCELED);
				finish();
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
	 * A new fragment is created on each call, so returning to a step starts it fresh. Both steps
	 * have non-zero label ids, so both buttons stay visible in this flow.
	 */
	private void updateSetupState() {
		switch(mCurrentStep) {
		case PICK_PLACES_SCN:
			mCurFragment = new SetupPlacesFragment();
			break;
		case CONTACTS_SCN:
			mCurFragment = SetupContactsFragment.getInstance(true);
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
		
		// commit runs asynchronously and throws if called after the activity state was saved.
		getFragmentManager()
			.beginTransaction()
			.replace(R.id.setup_container, mCurFragment)
			.commit();	
	}
	
	@Override
	public void enablePositiveAction(boolean enable) {
		mPositiveTextView.setEnabled(enable);
	}
	
	@Override
	public void enableNegativeAction(boolean enable) {
		mNegativeTextView.setEnabled(enable);
	}
	
	/**
	 * Constant order is the step order. getNext and getPrev move by ordinal and return null past
	 * either end, so the handlers check the first and last step before calling them.
	 */
	private enum SetupStep {
		PICK_PLACES_SCN(R.string.setup_previous, R.string.setup_next), 
		CONTACTS_SCN(R.string.setup_previous, R.string.setup_done);
		
		private final int negStringResId;
		private final int posStringResId;
		
		private SetupStep(int negStringResId, int posStringResId) {
			this.negStringResId = negStringResId;
			this.posStringResId = posStringResId;
		}
		
		public SetupStep getNext() {
			return (this.ordinal() < SetupStep.values().length - 1) ? 
					SetupStep.values()[this.ordinal() + 1] : null;
		}
		
		public SetupStep getPrev() {
			return (this.ordinal() > 0) ? 
					SetupStep.values()[this.ordinal() - 1] : null;
		}
	}
}
