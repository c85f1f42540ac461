/*
 * Shows a dialog with a title, a message and one or two buttons, all taken from string resource
 * ids. getInstance stores the ids in the fragment arguments, and onCreateView reads them back to
 * fill the inflated layout. Click listeners are kept in fields instead of the arguments, so their
 * setters must be called before the view is created to have any effect. The negative button is
 * hidden when its id is -1; otherwise it dismisses the dialog unless a negative listener was set.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Log;

public class BodyguardDialog extends DialogFragment {
	
	private static final String LOGTAG = BodyguardDialog.class.getSimpleName();
    private View.OnClickListener mPositiveClickListener;
    private View.OnClickListener mNegativeClickListener;

	/**
	 * Packs the four resource ids into the arguments Bundle. negButtonText is always stored, so -1
	 * is the only way to hide the negative button.
	 */
	public static BodyguardDialog getInstance(int title, int body,
			int posButtonText, int negButtonText) {
		BodyguardDialog dialog = new BodyguardDialog();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("body", body);
		args.putInt("pos_button_text", posButtonText);
		args.putInt("neg_button_text", negButtonText);

		dialog.setArguments(args);

		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Drops the framework title bar, since the layout supplies its own title view.
		setStyle(STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(LOGTAG, "onCreateView+");
	    
		View layout = inflater.inflate(R.layout.bodyguard_dialog, container, false);
		Activity parent = getActivity();
		// With no attached activity the strings can't be resolved, so no view is returned.
		if (parent == null) {
			layout = null;
		} else {
			Bundle arguments = getArguments();
			TextView title = (TextView) layout.findViewById(R.id.dialog_title);
			// A missing key falls back to R.string.unknown rather than failing on a bad id.
			title.setText(parent.getString(arguments.getInt("title",
					R.string.unknown)));

			TextView message = (TextView) layout
					.findViewById(R.id.dialog_message);
			message.setText(parent.getString(arguments.getInt("body",
					R.string.unknown)));

			Button done = (Button) layout.findViewById(R.id.positive);
			done.setText(parent.getString(arguments.getInt(
					"pos_button_text", R.string.unknown)));
			// The listener is read here, so a setter called after this point does not change the
			// button.
			done.setOnClickListener(mPositiveClickListener);
			
			Button cancel = (Button) layout.findViewById(R.id.negative);
			final int negativeButtonString = arguments.getInt("neg_button_text", -1);
			// No negative button text given: hide the button
			if (negativeButtonString == -1) {
				cancel.setVisibility(View.GONE);
			} else {
				cancel.setText(getString(negativeButtonString));
				// When no negative listener was set, the button still closes the dialog.
				if (mNegativeClickListener == null) {
					cancel.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							BodyguardDialog.this.dismiss();
						}
					});
				} else {
					cancel.setOnClickListener(mNegativeClickListener);
				}
			}
		}
		return layout;
	}

    public void setPositiveClickListener(View.OnClickListener listener) {
        mPositiveClickListener = listener;
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        mNegativeClickListener = listener;
    }

}
