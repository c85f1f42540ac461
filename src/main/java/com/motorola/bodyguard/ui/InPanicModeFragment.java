package com.motorola.bodyguard.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.CancelAlertsCommand;
import com.motorola.bodyguard.util.BackgroundLooper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InPanicModeFragment extends Fragment {
    private ImageView mDropDownImage; //drop down arrow
    private TextView mInfoTextView; //text view display alarm enabled string and starting time of panic mode
    private ImageView mIconSoundAlarm; //icon image of sound alarm
    private LinearLayout mSoundAlarm; // enboss button layout of sound alarm
    private boolean mIsAlarmOn = false;
    /**
     * Starts true, so the first tap on the status bar expands it; updateCancelView reads it to
     * restore the overlay visibility after a resume.
     */
    private boolean mIsDropped = true; // drop down status - true means drop down is not expanded, false means expanded
    private Button  mCancelPanicButton; // I'm ok button
    private LinearLayout mCallAuthorities; // enboss button layout of call authority
    private RelativeLayout mCancelView; // bottom bar including drop down arrow, alarm enable string form, time string.
    private View mBlurView; //blur view when click on drop down arrow
    /**
     * Privileged call action used to place the call directly; if the platform refuses it with a
     * SecurityException, the click handler falls back to the plain dialer.
     */
    private static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panic_mode, container, false);
        ActionBar actionBar = getActivity().getActionBar();
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.str_emergency);
        Switch switchBar = (Switch) actionBar.getCustomView().findViewById(R.id.switch_button);
        // INVISIBLE rather than GONE, so the switch keeps its space in the action bar layout while
        // hidden.
        switchBar.setVisibility(View.INVISIBLE);
        mSoundAlarm = (LinearLayout) view.findViewById(R.id.alarm_action);
        mIconSoundAlarm = (ImageView) view.findViewById(R.id.alarm);
        mCallAuthorities = (LinearLayout) view.findViewById(R.id.call_action);
        mCancelPanicButton = (Button) view.findViewById(R.id.button_stop);
        mDropDownImage = (ImageView)view.findViewById(R.id.drop_down);
        mInfoTextView = (TextView) view.findViewById(R.id.time_stamp);
        mCancelView = (RelativeLayout)view.findViewById(R.id.bottom_status_view);
        mBlurView = view.findViewById(R.id.blur_view);
        // The empty listener makes the overlay clickable, so taps on it are consumed and do not
        // reach the controls underneath while the bar is expanded.
        mBlurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        mCancelView.setVisibility(View.VISIBLE);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between collapsed (cancel button and overlay gone, info text ellipsized
                // at the end) and expanded (both shown, full text).
                mIsDropped = !mIsDropped;
                if (mIsDropped) {
                    mDropDownImage.setImageResource(R.drawable.ic_control_collapse);
                    mCancelPanicButton.setVisibility(View.GONE);
                    mBlurView.setVisibility(View.GONE);
                    mInfoTextView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    mDropDownImage.setImageResource(R.drawable.ic_control_expand);
                    mCancelPanicButton.setVisibility(View.VISIBLE);
                    mBlurView.setVisibility(View.VISIBLE);
                    mInfoTextView.setEllipsize(null);
                }
            }
        });

        mCancelPanicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initialize and launch the background thread
                // encapsulate the long-running work in a background thread to free the UI thread
                final Activity host = getActivity();
                mBlurView.setVisibility(View.GONE);
                // Handler bound to the shared background looper, so the cancel command's work runs
                // off the UI thread.
                Handler backgroundHandler = new Handler(BackgroundLooper.getInstance());
                // The activity is captured before posting because the runnable may run after the
                // fragment is detached, when getActivity() would return null.
                if ( host != null ) {
                    backgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CancelAlertsCommand command = new CancelAlertsCommand(false);
                            command.execute(host.getApplicationContext());

                        }
                    });
                }

            }
        });
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mSoundAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BodyguardApp) getActivity().getApplicationContext()).toggleAlarm();
                // The local flag is flipped to pick the icon for the new state; onResume calls
                // updateCancelView, which rereads the real state from the app.
                mIsAlarmOn = !mIsAlarmOn;
                if(mIsAlarmOn){
                    mIconSoundAlarm.setImageResource(R.drawable.ic_actions_alarm_on);
                    mIconSoundAlarm.setBackgroundResource(R.drawable.btn_panic_selected);
                } else {
                    mIconSoundAlarm.setImageResource(R.drawable.ic_actions_alarm_off);
                    mIconSoundAlarm.setBackgroundResource(R.drawable.btn_panic_selector);
                }
            }
        });

        mCallAuthorities.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BodyguardApp) getActivity().getApplicationContext()).stopAlarm(); // If alarm is enabled when user calls authority. Alarm will be disabled.
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                String emergency_num;
                // The stored emergency type chooses which preference holds the number: the service
                // key when the flag is true, otherwise the personal contact key; a missing value
                // comes back null.
                if (preferences.getBoolean(getString(R.string.emergency_type_is_service), false)) {
                    emergency_num = preferences.getString(getString(R.string.emergency_contact_service_key), null);
                } else {
                    emergency_num = preferences.getString(getString(R.string.emergency_contact_number_key), null);
                }
                Intent intentCall;
                // With no number the dialer opens empty; otherwise the number becomes a tel: URI,
                // e.g. 5551234 gives tel:5551234.
                if (TextUtils.isEmpty(emergency_num)) {
                    intentCall = new Intent(Intent.ACTION_DIAL);
                } else {
                    intentCall= new Intent(ACTION_CALL_PRIVILEGED);
                    intentCall.setData(Uri.parse("tel:"+emergency_num));
                }
                try {
                    startActivity(intentCall);
                } catch (SecurityException e) {
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    if (!TextUtils.isEmpty(emergency_num))
                        call.setData(Uri.parse("tel:"+emergency_num));
                    startActivity(call);
                }
            }
        });

        // -1 marks a missing start time; the current time is used instead so the label still shows
        // a time.
        long panic_time = preferences.getLong(getString(R.string.action_mode_start_time), -1);
        if (panic_time == -1) {
            panic_time = System.currentTimeMillis();
        }
        mInfoTextView.setVisibility(View.VISIBLE);
        Date d = new Date(panic_time);
        DateFormat df = new SimpleDateFormat("h:mm a");
        // A stored footer text wins; only when it is absent is the time_label format filled with
        // the start time, e.g. a start at 15:05 becomes "3:05 PM" in an English locale.
        mInfoTextView.setText(preferences.getString(getString(R.string.status_bar_footer_text), String.format(getString(R.string.time_label),df.format(d)) ));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated, so this refresh overrides the icon and text set there with
        // current values.
        updateCancelView();
    }

    /**
     * Brings the alarm icon in line with the application's actual alarm state, restores the
     * overlay to match mIsDropped, and rebuilds the info text the same way onActivityCreated does.
     * Requires the fragment to be attached and its views created.
     */
    public void updateCancelView() {
        mIsAlarmOn = ((BodyguardApp) getActivity().getApplicationContext()).isAlarmOn();
        if (mIsAlarmOn) {
            mIconSoundAlarm.setImageResource(R.drawable.ic_actions_alarm_on);
            mIconSoundAlarm.setBackgroundResource(R.drawable.btn_panic_selected);
        } else {
            mIconSoundAlarm.setImageResource(R.drawable.ic_actions_alarm_off);
            mIconSoundAlarm.setBackgroundResource(R.drawable.btn_panic_selector);
        }
        if (mIsDropped) {
            mBlurView.setVisibility(View.GONE);
        } else {
            mBlurView.setVisibility(View.VISIBLE);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        long panic_time = preferences.getLong(getString(R.string.action_mode_start_time), -1);
        if (panic_time == -1) {
            panic_time = System.currentTimeMillis();
        }
        Date d = new Date(panic_time);
        DateFormat df = new SimpleDateFormat("h:mm a");
        mInfoTextView.setText(preferences.getString(getString(R.string.status_bar_footer_text), String.format(getString(R.string.time_label),df.format(d)) ));
    }
}
