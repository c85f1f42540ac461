/*
 * Builds the dashboard screen: three action tiles, a collapsible bottom status bar, and a tip that
 * leads to place setup. onCreateView wires each view to a handler. onResume calls
 * updateStatusView, which fills the bar from the app mode, shared preferences, and the
 * DataManager's contacts and places. The collapsed or expanded state lives in mIsDropped, which
 * the bar toggle, the cancel button and updateStatusView all read or reset. In location modes the
 * cancel button flips the location-sharing preference; in meet-me and follow-me modes it posts a
 * cancel command to a background looper and hides the bar.
 */
package com.motorola.bodyguard.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.CancelActionsCommand;
import com.motorola.bodyguard.app.DashboardActivity;
import com.motorola.bodyguard.app.DataManager;
import com.motorola.bodyguard.app.Place;
import com.motorola.bodyguard.app.PlacesSetupActivity;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;

import java.util.List;

/**
 * Serves as the click listener for the three action tiles; every other view gets its own anonymous
 * listener.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener {

    private static final String LOGTAG = DashboardFragment.class.getSimpleName();
    private RelativeLayout mBottomStatusView;
    private LinearLayout mLocSharingStatus;
    private ScrollView mLocScrollView;

    /**
     * True means the bar is collapsed: the cancel button and location scroll view are hidden and
     * the collapse icon is shown. It starts collapsed, the bar toggle flips it, and the cancel
     * button sets it back to true.
     */
    private boolean mIsDropped = true;
    private ImageView mDropDown;
    private ImageView mActionIcon;
    private TextView mActionTitle;
    private TextView mActionInfo;
    private TextView mLocationShareInfo;
    private TextView mLocMessageLabel;
    private TextView mLocMessageText;

    private Button mCancelButton;
    private View mBlurView;
    private TextView mRecipientLabel;
    private RecipientEditor mRecipientsHolder;
    private LinearLayout mLocTip;

    /**
     * Posted work runs on the BackgroundLooper's thread, so the cancel commands below do not
     * execute on the UI thread.
     */
    private final Handler mBkgHandler = new Handler(BackgroundLooper.getInstance());

    /**
     * Default shared preferences, assigned in onCreateView and read by every handler and by
     * updateStatusView, so none of those may run before onCreateView.
     */
    private SharedPreferences mPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");

        View rootView = inflater.inflate(R.layout.fragment_dashboard, container,
                false);

        // Auto-mirroring flips the next-item arrow when the layout direction is right-to-left.
        Drawable d = this.getResources().getDrawable(R.drawable.ic_action_next_item);
        d.setAutoMirrored(true);
        ImageView iv = (ImageView) rootView.findViewById(R.id.nextItem);
        iv.setImageDrawable(d);

        // The cast requires the host to be a DashboardActivity, whose showPlacesFrag and
        // showPeopleFrag the listeners below call.
        final DashboardActivity hostActivity = (DashboardActivity) getActivity();
        final Context context = hostActivity.getApplicationContext();
        final ActionBar actionBar = hostActivity.getActionBar();

        // The action bar's custom view must contain title and switch_button views; the switch is
        // hidden with INVISIBLE, which keeps its space in the layout.
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.drawer_item_dashboard);
        Switch modeSwitch = (Switch) actionBar.getCustomView().findViewById(R.id.switch_button);
        modeSwitch.setVisibility(View.INVISIBLE);

        mPref = PreferenceManager.getDefaultSharedPreferences(context);

        mLocTip = (LinearLayout) rootView.findViewById(R.id.loc_tip);
        // Tapping the tip opens the places screen and hides the tip; updateStatusView shows it
        // again while place setup is incomplete.
        mLocTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hostActivity.showPlacesFrag();
                mLocTip.setVisibility(View.GONE);
            }
        });

        // All three tiles route to this fragment's onClick, which picks a dialog by view id.
        LinearLayout iconMeetMe = (LinearLayout) rootView.findViewById(R.id.meet_me);
        iconMeetMe.setOnClickListener(this);

        LinearLayout iconInDanger = (LinearLayout) rootView.findViewById(R.id.danger);
        iconInDanger.setOnClickListener(this);

        LinearLayout iconFollowMe = (LinearLayout) rootView.findViewById(R.id.follow_me);
        iconFollowMe.setOnClickListener(this);

        mBottomStatusView = (RelativeLayout) rootView.findViewById(R.id.bottom_status_view);
        mLocSharingStatus = (LinearLayout) rootView.findViewById(R.id.loc_status_bar);
        mLocScrollView = (ScrollView) rootView.findViewById(R.id.scroll);

        mLocationShareInfo = (TextView) rootView.findViewById(R.id.loc_status_info);
        mLocationShareInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hostActivity.showPlacesFrag();
            }
        });

        mLocMessageLabel = (TextView) rootView.findViewById(R.id.loc_msg_sent_label);
        mLocMessageText = (TextView) rootView.findViewById(R.id.loc_status_text);
        mRecipientsHolder = (RecipientEditor) rootView.findViewById(R.id.recipients);
        // Returning false leaves the touch unconsumed, so the editor still handles it after the
        // people screen is requested.
        mRecipientsHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hostActivity.showPeopleFrag();
                return false;
            }
        });

        mBlurView = rootView.findViewById(R.id.blur_view);
        mBlurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intercept all the touch events coming to the dashboard
            }
        });
        mRecipientLabel = (TextView) rootView.findViewById(R.id.text_view_recipients);

        // Toggles the bar. It reads mCancelButton, mDropDown and mActionInfo, which are assigned
        // further down; this works because clicks arrive only after onCreateView has returned.
        mBottomStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDropped = !mIsDropped;
                Log.v(LOGTAG, "Cancel View Click");
                if (mIsDropped) {
                    mCancelButton.setVisibility(View.GONE);
                    mLocScrollView.setVisibility(View.GONE);
                    mDropDown.setImageResource(R.drawable.ic_control_collapse);
                    mBlurView.setVisibility(View.INVISIBLE);
                    mActionInfo.setSingleLine(true);
                } else {
                    // On expand, the recipient list is rebuilt from the DataManager. It lists only
                    // contacts that share location, or shows a hint plus an add prompt when none
                    // does.
                    mActionInfo.setSingleLine(false);
                    BodyguardApp app = (BodyguardApp) getActivity().getApplicationContext();
                    DataManager dm = app.getDataManager();
                    List<AlertContact> contacts= dm.getAlertContacts();
                    boolean contactsPresent = false;
                    mBlurView.setVisibility(View.VISIBLE);
                    mRecipientsHolder.setText("");
                    for (AlertContact c : contacts) {
                        if (c.isLocationShared()) {
                            contactsPresent = true;
                            mRecipientsHolder.appendContact(c);
                        }
                    }
                    if (!contactsPresent) {
                        mRecipientsHolder.setText(getString(R.string.no_recipients_hint)
                                + " " + getString(R.string.add_msg_txt));
                    }
                    mDropDown.setImageResource(R.drawable.ic_control_expand);
                    mCancelButton.setVisibility(View.VISIBLE);
                    BodyguardApp.AppMode mode = ((BodyguardApp) getActivity().getApplicationContext())
                            .getMode();
                    Log.v(LOGTAG, "Cancel View Click - mode :" + mode.name());
                    // Panic mode is treated as a state this bar never sees, so reaching here in it
                    // throws. Location modes show the status and scroll area; meet-me and
                    // follow-me keep the scroll area hidden.
                    switch (mode) {
                        case PANIC_MODE:
                            throw new IllegalStateException("Cancel Button Clicked in Dashboard");
                        case AUTOMATIC_MODE:
                        case SAFE_MODE:
                            mLocSharingStatus.setVisibility(View.VISIBLE);
                            mLocScrollView.setVisibility(View.VISIBLE);
                            break;
                        case MEET_ME_MODE:
                        case FOLLOW_ME_MODE:
                            mLocScrollView.setVisibility(View.GONE);
                            break;
                        default:
                            Log.e(LOGTAG, "Unknown mode");
                    }
                }
            }
        });

        mDropDown = (ImageView) rootView.findViewById(R.id.drop_down);
        mActionIcon = (ImageView) rootView.findViewById(R.id.action_icon);
        mActionTitle = (TextView) rootView.findViewById(R.id.heading);
        mActionInfo = (TextView) rootView.findViewById(R.id.time_stamp);

        mCancelButton = (Button) rootView.findViewById(R.id.button_stop);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the mode at click time, not on the mode when the bar was
                // last drawn.
                BodyguardApp.AppMode mode = ((BodyguardApp) getActivity().getApplicationContext()).getMode();
                Log.v(LOGTAG, "Cancel Button Click - mode :" + mode.name());
                final Activity host = getActivity();
                // getActivity returns null once the fragment is detached, and the click then does
                // nothing.
                if (host != null) {
                    mBlurView.setVisibility(View.GONE);
                    switch (mode) {
                        case PANIC_MODE:
                            throw new IllegalStateException("Cancel Button Clicked in Dashboard");
                        case AUTOMATIC_MODE:
                        case SAFE_MODE:
                            // In location modes the button toggles places_location_sharing. With
                            // sharing true, alerts turn off, the stored location-status keys are
                            // cleared and a notice is shown. With sharing false, the user is
                            // either offered place setup or alerts turn on.
                            boolean loc_shared = mPref.getBoolean(
                                    host.getString(R.string.places_location_sharing), false);
                            if (loc_shared) {
                                mActionInfo.setText(host.getString(R.string.loc_alerts_off));
                                mActionIcon.setImageResource(
                                        R.drawable.ic_place_dashboard_shared_off);
                                mCancelButton.setText(host.getString(R.string.enable_loc_alerts));
                                // Removing these keys makes location_data_present read false, so
                                // updateStatusView falls back from the stored location message to
                                // the on/off text.
                                SharedPreferences.Editor ed = mPref.edit();
                                ed.remove(host.getString(R.string.location_data_present));
                                ed.remove(host.getString(R.string.location_status_bar_title));
                                ed.remove(host.getString(R.string.location_status_bar_text));
                                ed.apply();
                                showTurnOffLocsDialog();
                            } else {
                                boolean is_setup_complete = mPref.getBoolean(
                                        host.getString(R.string.places_setup_complete), false);
                                if (!is_setup_complete) {
                                    showLocationSetupDialog();
                                } else {
                                    mActionIcon.setImageResource(R.drawable.ic_place_dashboard_shared);
                                    mActionInfo.setText(host.getString(R.string.loc_alerts_on));
                                    mCancelButton.setText(host.getString(R.string.cancel_loc_alerts));
                                }
                            }

                            // Both branches end with the bar collapsed.
                            mIsDropped = true;
                            mCancelButton.setVisibility(View.GONE);
                            mLocScrollView.setVisibility(View.GONE);
                            mDropDown.setImageResource(R.drawable.ic_control_collapse);
                            // Writes the inverse of the value read above, whichever branch ran,
                            // including the one that only shows the setup dialog.
                            SharedPreferences.Editor ed = mPref.edit();
                            ed.putBoolean(host.getString(R.string.places_location_sharing), !loc_shared);
                            ed.apply();
                            break;
                        case MEET_ME_MODE:
                            // The cancel command runs on the background looper with the
                            // application context; the bar is hidden at once without waiting for
                            // the command to finish.
                            mBkgHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CancelActionsCommand command = new CancelActionsCommand(
                                            host.getString(R.string.sms_cancel_meet_me));
                                    command.execute(hostActivity.getApplicationContext());
                                }
                            });
                            mBottomStatusView.setVisibility(View.GONE);
                            mDropDown.setImageResource(R.drawable.ic_control_collapse);
                            mIsDropped = true;
                            break;
                        case FOLLOW_ME_MODE:
                            // Same as meet-me, but with the follow-me cancel message.
                            mBkgHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CancelActionsCommand command = new CancelActionsCommand(
                                            host.getString(R.string.sms_cancel_follow_me));
                                    command.execute(hostActivity.getApplicationContext());
                                }
                            });
                            mBottomStatusView.setVisibility(View.GONE);
                            mDropDown.setImageResource(R.drawable.ic_control_collapse);
                            mIsDropped = true;
                            break;
                        default:
                            Log.e(LOGTAG, "Unknown mode");
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Refreshes the bar each time the screen returns, picking up mode or preference changes made
     * while it was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOGTAG, "onResume");
        updateStatusView();
    }

    /**
     * Update the data from the bottom view
     */
    public void updateStatusView() {

        // Needs the fragment attached and onCreateView finished, since it calls getActivity and
        // uses the view fields without null checks.
        BodyguardApp app = (BodyguardApp) getActivity().getApplicationContext();
        BodyguardApp.AppMode mode = app.getMode();
        Log.v(LOGTAG, "update CancelView mode - " + mode.name());
        // Shown by default; the panic and setup-incomplete paths hide it again.
        mBottomStatusView.setVisibility(View.VISIBLE);
        switch (mode) {
            case PANIC_MODE:
                // The panic screen replaces this one; until it does, the bar is hidden, since a
                // tap on it has no panic mode state to show.
                Log.e(LOGTAG, "Home status bar update in Panic Mode");
                mBottomStatusView.setVisibility(View.GONE);
                return;
            case AUTOMATIC_MODE:
            case SAFE_MODE:
                boolean isSetupComplete = mPref.getBoolean(getString(R.string.places_setup_complete), false);
                // Until place setup finishes, the tip replaces the bar and nothing else is
                // updated.
                if (!isSetupComplete) {
                    mLocTip.setVisibility(View.VISIBLE);
                    mBottomStatusView.setVisibility(View.GONE);
                    mDropDown.setImageResource(R.drawable.ic_control_collapse);
                    return;
                }
                mActionIcon.setImageResource(R.drawable.ic_place_dashboard_shared);
                mActionTitle.setText(getString(R.string.loc_status_bar_title));

                DataManager dm = app.getDataManager();
                // Set in both branches when a contact shares location; with no places it picks
                // between the no-places and the combined no-people-and-places message.
                boolean contactsPresent = false;
                // When expanded, the recipient list is rebuilt as in the bar toggle. When
                // collapsed, the code only scans for a location-sharing contact to set
                // contactsPresent.
                if (!mIsDropped) {
                    mBlurView.setVisibility(View.VISIBLE);
                    List<AlertContact> contacts= dm.getAlertContacts();
                    mRecipientLabel.setVisibility(View.VISIBLE);
                    mRecipientsHolder.setVisibility(View.VISIBLE);
                    mLocScrollView.setVisibility(View.VISIBLE);
                    mRecipientsHolder.setText("");
                    for (AlertContact c : contacts) {
                        if (c.isLocationShared()) {
                            contactsPresent = true;
                            mRecipientsHolder.appendContact(c);
                        }
                    }
                    if (!contactsPresent) {
                        mRecipientsHolder.setText(getString(R.string.no_recipients_hint) + " " +
                                getString(R.string.add_msg_txt));
                    }
                } else {
                    mDropDown.setImageResource(R.drawable.ic_control_collapse);
                    mCancelButton.setVisibility(View.GONE);
                    mBlurView.setVisibility(View.GONE);
                    for (AlertContact c : dm.getAlertContacts()) {
                        contactsPresent = contactsPresent || c.isLocationShared();
                    }
                }

                // A stored location message takes precedence over the on/off text. The
                // location_status_bar_text value goes to the info line and
                // location_status_bar_title to the message field, then the method returns.
                boolean locDataAvailable = mPref.getBoolean(
                        getString(R.string.location_data_present), false);
                if (locDataAvailable) {
                    mLocationShareInfo.setVisibility(View.GONE);
                    mActionInfo.setText(mPref.getString(getString(R.string.location_status_bar_text), ""));
                    mLocMessageText.setText(mPref.getString(getString(R.string.location_status_bar_title), ""));

                    mLocMessageLabel.setVisibility(View.VISIBLE);
                    mLocMessageText.setVisibility(View.VISIBLE);
                    mCancelButton.setText(getString(R.string.cancel_loc_alerts));
                    return;
                }

                // Without a stored message, the info line and button follow the sharing flag: on
                // offers cancel, off offers enable.
                boolean locShared = mPref.getBoolean(
                        getString(R.string.places_location_sharing), false);
                if (locShared) {
                    mActionInfo.setText(getString(R.string.loc_alerts_on));
                    mLocationShareInfo.setVisibility(View.GONE);
                    mCancelButton.setText(getString(R.string.cancel_loc_alerts));
                    mActionIcon.setImageResource(R.drawable.ic_place_dashboard_shared);
                } else {
                    mActionInfo.setText(getString(R.string.loc_alerts_off));
                    mCancelButton.setText(getString(R.string.enable_loc_alerts));
                    mActionIcon.setImageResource(R.drawable.ic_place_dashboard_shared_off);
                }

                // With a null or empty place list the info text asks for places. With neither
                // places nor sharing contacts, it shows the combined message plus setup guidance
                // and hides the recipients.
                List<Place> places = dm.getPlaceList();
                if (places == null || places.size() == 0) {
                    mLocationShareInfo.setText(getString(R.string.no_places_info_text) + " " +
                            getString(R.string.add_msg_txt));
                    if (!contactsPresent) {
                        mLocationShareInfo.setText(getString(R.string.no_peop_places_found_text)
                                + " " + getString(R.string.add_msg_txt) + "\n" +
                                getString(R.string.place_setup_msg));
                        mRecipientsHolder.setVisibility(View.GONE);
                        mRecipientLabel.setVisibility(View.GONE);
                    }
                }

                // The info line is shown and the message fields hidden on every path that reaches
                // here.
                mLocationShareInfo.setVisibility(View.VISIBLE);
                mLocMessageLabel.setVisibility(View.GONE);
                mLocMessageText.setVisibility(View.GONE);
                return;

            // Meet-me and follow-me share the code after the switch; only the icon and title
            // differ, and the button reads as a plain cancel.
            case MEET_ME_MODE:
                mActionIcon.setImageResource(R.drawable.ic_actions_dashboard_meet);
                mActionTitle.setText(getString(R.string.action_meet_me));
                mCancelButton.setText(getString(android.R.string.cancel));
                break;
            case FOLLOW_ME_MODE:
                mActionIcon.setImageResource(R.drawable.ic_actions_dashboard_follow);
                mActionTitle.setText(getString(R.string.action_follow_me));
                mCancelButton.setText(getString(android.R.string.cancel));
                break;
            default:
                Log.e(LOGTAG, "Unknown mode!");
                break;
        }
        // Applies mIsDropped to the bar for the action modes.
        if (mIsDropped) {
            mBlurView.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
            mLocScrollView.setVisibility(View.GONE);
            mDropDown.setImageResource(R.drawable.ic_control_collapse);
        } else {
            mBlurView.setVisibility(View.VISIBLE);
            mCancelButton.setVisibility(View.VISIBLE);
            mDropDown.setImageResource(R.drawable.ic_control_expand);
        }

        mLocTip.setVisibility(View.GONE);
        mActionInfo.setVisibility(View.VISIBLE);
        // Start time of the current action; -1 means none is stored, and the current time is used
        // instead.
        long panicTime = mPref.getLong(getString(R.string.action_mode_start_time), -1);
        if (panicTime == -1) {
            panicTime = System.currentTimeMillis();
        }
        // Example: a start time of 14:05 formats as 2:05 PM.
        String timeString = "" + DateFormat.format("h:mm a", panicTime);
        // A stored footer text replaces the time label. Only when that key is absent is time_label
        // used as a format string with the formatted time as its argument.
        mActionInfo.setText(mPref.getString(getString(R.string.status_bar_footer_text),
                String.format(getString(R.string.time_label), timeString)));
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = null;

        Resources res = getResources();
        BodyguardApp app = (BodyguardApp) getActivity().getApplicationContext();
        List<AlertContact> contacts= app.getDataManager().getAlertContacts();
        // All three actions need at least one alert contact. With a null or empty list, a toast
        // explains and the people screen opens instead.
        if (contacts == null || contacts.size() == 0) {
            Toast.makeText(getActivity().getApplicationContext(),
                    res.getString(R.string.contacts_not_cofigured_message),
                    Toast.LENGTH_LONG).show();
            ((DashboardActivity) getActivity()).showPeopleFrag();
            return;
        }

        // Meet-me and follow-me share ActionDialogFragment with different action codes, and danger
        // gets the panic dialog. An unknown id leaves fragment null, so nothing is shown.
        switch (v.getId()) {
            case R.id.meet_me:
                fragment = ActionDialogFragment.getInstance(ActionDialogFragment.ACTION_MEET_ME);
                break;
            case R.id.danger:
                fragment = new InPanicDialogFragment();
                break;
            case R.id.follow_me:
                fragment = ActionDialogFragment.getInstance(ActionDialogFragment.ACTION_FOLLOW_ME);
                break;
            default:
                Log.e(LOGTAG, "Unknown view id");
                break;
        }
        // Each choice must be a DialogFragment for this cast to work; all three are shown under
        // the same tag.
        if (fragment != null) {
            ((DialogFragment) fragment).show(getFragmentManager(), "ActionDialogFragment");
        }
    }

    /**
     * Offers place setup. The request goes to the host activity's startActivityForResult, so
     * the result arrives at the activity, not this fragment.
     */
    private void showLocationSetupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.setup_places_title_2);
        builder.setMessage(R.string.setup_places_header_3);
        builder.setPositiveButton(R.string.setup_get_started,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(getActivity(), PlacesSetupActivity.class);
                        getActivity().startActivityForResult(intent, DashboardActivity.PLACES_SETUP_REQUEST);
                        dialogInterface.dismiss();
                    }
                });
        // The cancel handler writes the sharing flag right after showing this dialog, so declining
        // does not undo that write.
        builder.setNegativeButton(R.string.may_be_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows the notice that follows switching location alerts off; its only button dismisses it.
     * Nothing is shown if the fragment is detached.
     */
    private void showTurnOffLocsDialog() {
        Activity host = getActivity();
        if (host != null) {
            final BodyguardDialog dialogFragment = BodyguardDialog.getInstance(
                    R.string.loc_alerts_off_diag_title,
                    R.string.loc_alerts_off_diag_body, android.R.string.ok, -1);

            dialogFragment.setPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFragment.dismiss();
                }
            });
            dialogFragment.show(host.getFragmentManager(), "Places Setup");
        }
    }
}
