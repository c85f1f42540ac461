/*
 * Confirms turning the app off and, on OK, resets it. The OK handler swaps the dialog layout for a
 * clearing-data layout and wipes application data on the BackgroundLooper thread. It then returns
 * to the UI thread to start the package's launch intent, dismiss the dialog and finish the host
 * activity. Cancel only dismisses.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

public class TurnOffAppDialogFragment extends DialogFragment {

    private static final String LOGTAG = TurnOffAppDialogFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");

        View rootView = inflater.inflate(R.layout.fragment_turnoff_app_dialog,
                container, false);

        // Set the layouts for the normal and "clearing" states
        final RelativeLayout dialogLayout = (RelativeLayout) rootView.findViewById(
                R.id.dialog_layout);
        final RelativeLayout clearingLayout = (RelativeLayout) rootView.findViewById(
                R.id.clearing_data_layout);

        // On OK, clear all app data, relaunch the app from its launch intent,
        // and exit the current activity
        Button done = (Button) rootView.findViewById(R.id.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switch layout to "clearing data" state
                dialogLayout.setVisibility(View.GONE);
                // The clearing layout is shown before the work is posted, so it is on screen while
                // the data is wiped.
                clearingLayout.setVisibility(View.VISIBLE);

                Handler backgroundHandler = new Handler(BackgroundLooper.getInstance());
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the background thread; if the fragment was detached in the
                        // meantime, no data is cleared and nothing is relaunched.
                        final Activity hostActivity = getActivity();
                        if (hostActivity != null) {
                            // The wipe runs here, off the UI thread, so the clearing layout stays
                            // responsive while it works.
                            Utils.clearApplicationData(hostActivity.getApplicationContext());

                            // Starting an activity, dismissing and finishing must happen on the
                            // main thread, so the work hops back through runOnUiThread.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PackageManager pm = hostActivity.getPackageManager();
                                    Intent intent =
                                            pm.getLaunchIntentForPackage(hostActivity.getPackageName());
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    // setFlags replaces any flags the launch intent carried with
                                    // these three, so the launcher activity starts in a new task
                                    // and clears activities above it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    startActivity(intent);
                                    dismiss();

                                    // Finish the activity, so 'back' from setup
                                    // screen will exit the app
                                    hostActivity.finish();
                                }
                            });
                        }
                    }
                });
            }
        });

        // Close the dialog on "cancel"
        Button cancel = (Button) rootView.findViewById(R.id.cancel);
        // Cancel leaves all data and the current screen as they are.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }
}
