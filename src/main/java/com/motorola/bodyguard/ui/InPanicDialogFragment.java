/*
 * Shows a countdown dialog that, unless cancelled, runs AlertContactsCommand when it runs out.
 * onActivityCreated starts mCountUpdater on a main-thread Handler; each tick draws the image for
 * mCount, decrements it and reposts itself one second later. At the end, the command is posted to
 * a background looper and the dialog closes. Cancel and onDestroyView remove the pending tick, and
 * the count is saved across recreation, while onCreateView reveals a banner for the automated
 * action chosen in settings.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AlertContactsCommand;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;

public class InPanicDialogFragment extends DialogFragment {
    private static final String LOGTAG = InPanicDialogFragment.class.getSimpleName();
    private static final String KEY_COUNT = "count";

    /**
     * Tick counter that is 5 on a fresh start and -2 once the command has been posted.
     */
    private int mCount;
    private Handler mCountDownHandler;
    private TextView mCancelButton;
    private ImageView mCountDownImage;

    /**
     * Trace from a fresh start: ticks at 0 s through 6 s see counts 5, 4, 3, 2, 1, 0 and -1 and
     * show images 00, 01, 02, 03, 04, 05 and 05. The tick at 6 s leaves the count at -2, posts
     * nothing more and starts the command, about six seconds after the dialog opened.
     */
    private final Runnable mCountUpdater = new Runnable() {
        @Override
        public void run() {
            mCountDownImage.setImageResource(getCountdownImage());
            mCount--;
            if (mCount >= -1) {
                // Reposting only while the new count is at least -1 makes the count reach -2
                // exactly once.
                mCountDownHandler.postDelayed(mCountUpdater, 1000);
            }

            if (mCount == -2) {
                mCountDownHandler.removeCallbacks(mCountUpdater);

                Log.v(LOGTAG, "Entering Panic Mode!!");

                // The host is captured before posting because getActivity may be null by the time
                // the background job runs; the job passes the application context, which outlives
                // the activity.
                final Activity host = getActivity();
                if (host != null) {
                    // Runs the command on the BackgroundLooper thread instead of the main thread
                    // that the ticks use.
                    Handler bkgHandler = new Handler(BackgroundLooper.getInstance());
                    bkgHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertContactsCommand command = new AlertContactsCommand();
                            command.execute(host.getApplicationContext());
                        }
                    });
                }

                // Allows state loss because the tick can fire after the host has saved its state,
                // when a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOGTAG, "OnResume");
        // Closes a dialog that returns to the foreground after the countdown has already finished.
        if (mCount == -2) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = android.R.style.Theme_Holo_Light_Dialog;
        setStyle(style, theme);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(LOGTAG, "onActivityCreated");

        // mCancelButton is set in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the queued tick stops the countdown before it can reach -2.
                mCountDownHandler.removeCallbacks(mCountUpdater);
                dismissAllowingStateLoss();
            }
        });

        // Start counting.. A dialog recreated, e.g. on rotation, goes on from its saved count.
        mCount = savedInstanceState == null ? 5 : savedInstanceState.getInt(KEY_COUNT, 5);
        // Created on the main thread with no looper argument, so ticks run on that thread and may
        // update the image view.
        mCountDownHandler = new Handler();
        // The first tick runs immediately, not posted, so the count's image (00 on a fresh start)
        // shows at once.
        mCountUpdater.run();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the count that the next tick will show, so a recreated dialog resumes at that
        // point.
        outState.putInt(KEY_COUNT, mCount);
    }

    /**
     * Stops the ticks with the view they draw on, so none runs on a torn-down dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mCountDownHandler is set in onActivityCreated, which the lifecycle runs before this
        // callback.
        mCountDownHandler.removeCallbacks(mCountUpdater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panic_dialog, container);
        Activity host = getActivity();
        mCountDownImage = (ImageView) view.findViewById(R.id.countdown);
        mCancelButton = (TextView) view.findViewById(R.id.textViewCancelPanic);

        // Without a host, no preference is read and neither banner is changed.
        if (host != null) {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(
                            host.getApplicationContext());
            // 0 = automatic call, 1 = automatic alarm, 2 = no automated action
            int auto_option = prefs.getInt(host.getString(R.string.settings_automated_actions),
                    2);
            // Only 0 and 1 reveal a layout; the default 2, or any other value, leaves both banners
            // as the layout defines them.
            if (auto_option == 0) {
                LinearLayout auto_call_layout = (LinearLayout) view.findViewById(
                        R.id.layout_auto_call);
                auto_call_layout.setVisibility(View.VISIBLE);
            } else if (auto_option == 1) {
                LinearLayout auto_alarm_layout = (LinearLayout) view.findViewById(
                        R.id.layout_auto_trigger);
                auto_alarm_layout.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sized after super.onStart, when the dialog window exists; on a 1080 by 1920 screen this
        // gives 1026 by 1785, with the height truncated from 1785.6.
        final int width = (int) (metrics.widthPixels * 0.95);
        final int height = (int) (metrics.heightPixels * 0.93);
        window.setLayout(width, height);
    }

    private int getCountdownImage() {
        // The default covers 0 and every value outside 1 to 5, which is why counts 0 and -1 both
        // show image 05.
        int id = R.drawable.ic_countdown_05;
        switch (mCount) {
            case 5:
                id = R.drawable.ic_countdown_00;
                break;
            case 4:
                id = R.drawable.ic_countdown_01;
                break;
            case 3:
                id = R.drawable.ic_countdown_02;
                break;
            case 2:
                id = R.drawable.ic_countdown_03;
                break;
            case 1:
                id = R.drawable.ic_countdown_04;
                break;
            default:
                break;
        }
        return id;
    }
}
