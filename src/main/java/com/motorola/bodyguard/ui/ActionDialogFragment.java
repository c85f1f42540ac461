/*
 * Shows the meet me or follow me dialog, lets the user pick recipients, a message and either a
 * meet point or follow me settings, then builds and runs the matching command. getInstance puts
 * the action type into the arguments, and onCreateView reads it back to decide which fields to
 * show. For meet me, onCreateView starts a background lookup of the current location, and
 * mUiHandler writes the result into the meet point field. onStart builds the contact suggestion
 * adapter on the background looper and onStop closes its cursor. The send button is enabled from
 * the recipient callback and the text watchers; pressing it dismisses the dialog, saves settings
 * and runs the command on the background looper.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Spinner;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.DataManager;
import com.motorola.bodyguard.app.FollowMeCommand;
import com.motorola.bodyguard.app.MeetMeCommand;
import com.motorola.bodyguard.app.RecipientChangeListener;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.util.List;

/**
 * Fragment that implements the meet me and follow me dialogs.
 * From the UI standpoint it lets the user choose recipients from
 * a list of contacts, specify a meet point, the message to be sent,
 * the frequency of follow me update messages and whether follow me
 * should stop automatically. From a functionality standpoint, this
 * page also generates a Command object that contains all the
 * relevant data for the given action and executes it.
 * 
 */
public class ActionDialogFragment extends DialogFragment implements RecipientChangeListener{
	
    private static final String LOGTAG = ActionDialogFragment.class.getSimpleName();

    /**
     * Bundle key for the action type; onCreateView and the send runnable read it back, defaulting
     * to ACTION_MEET_ME when it is absent.
     */
    private static final String ACTION_TYPE_KEY = "action_type_key";

    /**
     * Subtype of meet me action
     */
    public static final int ACTION_MEET_ME = 1;

    /**
     * Subtype of follow me action
     */
    public static final int ACTION_FOLLOW_ME = 2;

    private EditText mEditTxtMsgBody;

    /**
     * Meet point field, fed by the place suggestions adapter; it is only made visible for meet me.
     */
    private AutoCompleteTextView mEditTxtMeetLoc;

    private RecipientEditor mEditTxtRecipients;

    /**
     * Place suggestions for the meet point field, not to be confused with mSuggestionAdapter,
     * which suggests contacts for the recipients.
     */
    private PlacesSuggestionsAdapter mSuggestionsAdapter;

    /**
     * Contact suggestions adapter, built in onStart on the background looper and attached to the
     * recipient editor on the UI thread.
     */
    private ContactsSuggestionsAdapter mSuggestionAdapter;

    /**
     * The first contacts cursor from onStart, kept so that onStop can close it.
     */
    private Cursor mSuggestionsCursor;

    /**
     * Runs the contacts query and the location lookup off the UI thread.
     */
    private final Handler mBkgHandler = new Handler(BackgroundLooper.getInstance());

    /**
     * Built with no looper argument, so it delivers on the looper of the thread that constructs
     * the fragment; readCurrentLocation posts its result here so the text field is changed on that
     * thread.
     */
    private final Handler mUiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // An empty or null address shows the failure text and clears mLocfound. Sending then
            // rebuilds the location from the last known fix instead of copying that text into the
            // message. A result that comes after a place suggestion was picked is dropped.
            if (msg.what == INIT_MEET_POINT && mAddress == null) {
                String meetPoint = (String) msg.obj;
                Log.v(LOGTAG, "meet point - " + meetPoint);
                if (TextUtils.isEmpty(meetPoint)) {
                    mLocfound = false;
                    Log.v(LOGTAG, "empty null address");
                    mEditTxtMeetLoc.setText(mContext.getString(R.string.failed_to_get_address));
                } else {
                    mEditTxtMeetLoc.setText(meetPoint);
                    mLocfound = true;
                }
            }
        }
    };

    private Context mContext;

    /**
     * Kept as a String because it is passed as the value of the ContactsContract LIMIT_PARAM_KEY
     * query parameter.
     */
    private static final String NUM_OF_CONTACT_SUGGESTIONS="3";

    /**
     * Handles a picked place suggestion by keeping its Address and showing its text as the meet
     * point.
     */
    private final AdapterView.OnItemClickListener mSuggestionClickListener = new AdapterView.OnItemClickListener() {

        /**
         * {@inheritDoc}
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.v(LOGTAG, "Suggestion clicked. Position " + position);
            if (mSuggestionsAdapter != null) {
                Activity activity = getActivity();
                if (activity != null) {
                    // The click position indexes the adapter's suggestion list, so that list must
                    // stay in step with the rows shown. A non-null mAddress also makes mUiHandler
                    // drop any later location result and makes send build the maps link from this
                    // place.
                    mAddress = mSuggestionsAdapter.getSuggestionList().get(position);

                    mEditTxtMeetLoc.setText(Utils.getLocationStringFromAddress(mAddress));
                    mLocfound = true;
                    // setText has already run the text watcher, but mLocfound was still the old
                    // value then, so the button state is refreshed again now that it is true.
                    updateSendButtonState();

                    // Hides the soft keyboard once a place is chosen; with no focused view there
                    // is no window token and nothing is hidden.
                    InputMethodManager inputManager = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    View currentFocus = activity.getCurrentFocus();
                    if (currentFocus != null) {
                        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
    };

    /**
     * Dismisses first and then does all the work on the background looper, so the runnable depends
     * on fields (mContext, views, mPref) that were set before the dismiss.
     */
    private View.OnClickListener mSendClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dismissAllowingStateLoss();

            Handler bkgHandler = new Handler(BackgroundLooper.getInstance());
            bkgHandler.post(new Runnable() {
                public void run() {
                    // The action type comes from the arguments here, not from the static
                    // mActionType.
                    Bundle arguments = getArguments();
                    int actionType = ACTION_MEET_ME;
                    if (arguments != null) {
                        actionType = arguments.getInt(ACTION_TYPE_KEY, ACTION_MEET_ME);
                    }
                    String alertMsgBody = mEditTxtMsgBody.getText().toString();
                    List<AlertContact> contacts = mEditTxtRecipients.getContacts();
                    // With no recipients nothing is saved and no command runs.
                    if (contacts.size() == 0) {
                        return;
                    }

                    final SharedPreferences.Editor ed = mPref.edit();

                    // writing numbers
                    String numbers = "";
                    // Each number is followed by the delimiter, so the saved string ends with it:
                    // contacts "A" and "B" give "A" + delimiter + "B" + delimiter.
                    StringBuilder sb = new StringBuilder();

                    // add phone contacts
                    for (AlertContact contact : contacts) {
                        sb.append(contact.getNumber()).append(Utils.CONTACT_DELIMITER);
                    }
                    numbers = sb.toString();
                    Log.v(LOGTAG, "numbers - " + numbers);
                    ed.putString(mContext.getString(R.string.action_recipients), numbers);
                    // commit writes synchronously, which is fine here because this runs on the
                    // background looper; the recipients are saved before the action type is
                    // checked.
                    ed.commit();

                    // checking whether location is available or not
                    Location l = Utils.getLastKnownLocation(mContext);
                    // The meet me message is built as body, location line, maps link and footer,
                    // each on its own line, with any missing part skipped.
                    switch (actionType) {
                        case ACTION_MEET_ME:
                            MeetMeCommand mmCmd = null;

                            String mapsUrl = null;
                            if (mAddress != null) {
                                // The link is the base URL followed by "latitude,longitude"; a
                                // place at 41.9, -87.6 gives base + "41.9,-87.6".
                                mapsUrl = Utils.GOOG_MAP_BASE_URL + mAddress.getLatitude() + ","
                                        + mAddress.getLongitude();
                            } else {
                                mapsUrl = Utils.getMapsUrl(mContext, l);
                            }

                            // An empty body falls back to the default meet me text.
                            if (TextUtils.isEmpty(alertMsgBody)) {
                                alertMsgBody = mContext.getString(R.string.sms_meet_me);
                            }

                            // mLocfound is true only after a resolved address or a picked place
                            // was shown. It is not reset by typing, so whatever the field holds
                            // now is copied as it stands.
                            if (mLocfound) {
                                alertMsgBody += "\n" + mEditTxtMeetLoc.getText();
                            } else {
                                // Otherwise the location line is rebuilt from the last known fix;
                                // a null string adds no line.
                                String locationString = Utils.getLocationString(
                                        mContext.getApplicationContext(), l, false);
                                if (locationString != null) {
                                    alertMsgBody += "\n" + locationString;
                                }
                            }

                            // The maps link is added whenever there is one: the picked place's,
                            // or else the last known location's.
                            if (mapsUrl != null) {
                                alertMsgBody += "\n" + mapsUrl;
                            }

                            // The footer line is always last.
                            alertMsgBody += "\n" + mContext.getString(R.string.sms_from_motorola_alert);

                            mmCmd = new MeetMeCommand(alertMsgBody);
                            mmCmd.execute(mContext);
                            break;
                        case ACTION_FOLLOW_ME:
                            FollowMeCommand fmCmd = null;

                            // An empty body falls back to the default follow me text.
                            if (TextUtils.isEmpty(alertMsgBody)) {
                                alertMsgBody = mContext.getString(R.string.sms_follow_me);
                            }

                            int freqValues[] = mContext.getResources().getIntArray(
                                    R.array.entryvalues_freq_list_preference);
                            // The value list is indexed by the spinner position, so it must stay
                            // aligned, entry by entry, with the label array that onCreateView puts
                            // in the spinner.
                            int freq = freqValues[mFreqSpinner.getSelectedItemPosition()];
                            Log.v(LOGTAG, "Freq - " + freq);
                            ed.putInt(mContext.getString(R.string.follow_me_freq), freq);
                            ed.putBoolean(mContext.getString(R.string.auto_stop_follow_me),
                                    mAutoStopCheckBox.isChecked());
                            // This second commit saves the frequency and the auto-stop flag; the
                            // recipients were already saved by the first commit.
                            ed.commit();

                            fmCmd = new FollowMeCommand(alertMsgBody, false);
                            fmCmd.execute(mContext);
                            break;
                        default:
                            // An unknown type throws on the background looper thread after the
                            // recipients have already been saved.
                            throw new IllegalArgumentException();
                    }
                }
            });
        }
    };

    /**
     * Default shared preferences, set in onCreate and written only by the send runnable.
     */
    private SharedPreferences mPref;

    /**
     * Static, so it holds the type from the most recent getInstance call for every instance;
     * isLocationProper reads it.
     */
    private static int mActionType;

    /**
     * Null until a place suggestion is picked; it decides whether the location result is applied
     * and where the maps link comes from.
     */
    private Address mAddress;

    /**
     * True when the meet point text is a resolved address or a picked place, which tells send
     * whether to copy that text into the message.
     */
    private boolean mLocfound;

    /**
     * Set only through hasRecipient, which the recipient editor calls.
     */
    private boolean mHasRecipient;

    /**
     * Auto-stop choice, shown and saved only for follow me.
     */
    private CheckBox mAutoStopCheckBox;

    /**
     * Update frequency choice, shown and saved only for follow me.
     */
    private Spinner mFreqSpinner;

    private Button mSendButton;

    /**
     * Message code that readCurrentLocation uses to pass the address string to mUiHandler.
     */
    private static final int INIT_MEET_POINT = 3;

    /**
     * Static method to create the meet me or follow me dialog fragment.
     * 
     * @param actionType
     *            ACTION_MEET_ME or ACTION_FOLLOW_ME.
     * @return Dialog instance for the given action.
     */
    public static ActionDialogFragment getInstance(int actionType) {
        // The type goes into the arguments so it survives the fragment being recreated; it is also
        // copied to the static field.
        ActionDialogFragment fragment = new ActionDialogFragment();
        Bundle options = new Bundle();
        options.putInt(ACTION_TYPE_KEY, actionType);
        mActionType = actionType;
        fragment.setArguments(options);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sizes the dialog to 95% of the screen width and 93% of the height; on 1080 x 1920 pixels
        // that gives 1026 x 1785, after truncation.
        int width = (int) (metrics.widthPixels * 0.95);
        int height = (int) (metrics.heightPixels * 0.93);
        window.setLayout(width, height);

        mBkgHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // The fragment may already be detached when the runnable runs, and then no adapter
                // is built.
                if (activity == null) {
                    return;
                }

                final ContentResolver cr = activity.getContentResolver();
                // Limit the number of results to 3
                final Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon()
                        .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, NUM_OF_CONTACT_SUGGESTIONS)
                        .build();
         
                // Filter for only the desired contacts
                final String WHERE = ContactsContract.Contacts.HAS_PHONE_NUMBER + "!=0";

                // Get the suggestions cursor
                mSuggestionsCursor = cr.query(uri, SetupContactsFragment.CONTACTS_PROJECTION, WHERE, null, null);
                // Setup the Adapter on the local thread
                mSuggestionAdapter = new ContactsSuggestionsAdapter(activity, mSuggestionsCursor);
                // An empty constraint reruns the base query. Otherwise the typed text is
                // URI-encoded onto the phone filter URI, which gets the same limit of 3 and the
                // same phone number filter.
                mSuggestionAdapter.setFilterQueryProvider(new FilterQueryProvider() {
                    @Override
                    public Cursor runQuery(CharSequence constraint) {
                        Cursor suggestionsCursor;
                        if (TextUtils.isEmpty(constraint)) {
                            suggestionsCursor = cr.query(uri, SetupContactsFragment.CONTACTS_PROJECTION, WHERE, null,
                                    null);
                        } else {
                            Uri filterUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                                    Uri.encode(constraint.toString()));
                            Uri limitedFilterUri = filterUri.buildUpon()
                                    .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, NUM_OF_CONTACT_SUGGESTIONS).build();
                            suggestionsCursor = cr.query(limitedFilterUri,
                                    SetupContactsFragment.CONTACTS_PROJECTION, WHERE, null, null);
                        }
                        return suggestionsCursor;
                    }
                });
                // Set the adapter on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEditTxtRecipients.setAdapter(mSuggestionAdapter);
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        // Uses the application context for the default preferences, so the same preferences are
        // written from the send runnable after dismiss.
        mPref = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView()+");
        Activity activity = getActivity();
        View dialogView = inflater.inflate(R.layout.dialog_frag_dashboard_action, container);
        if (activity != null) {
            // The application context is kept because the background runnables use it after the
            // dialog is gone.
            mContext = activity.getApplicationContext();

            Bundle options = getArguments();
            int actionType = ACTION_MEET_ME;
            if (options != null) {
                actionType = options.getInt(ACTION_TYPE_KEY, ACTION_MEET_ME);
            }

            mSendButton = ((Button) dialogView.findViewById(R.id.send));
            mSendButton.setOnClickListener(mSendClickListener);
            Button cancel = (Button) dialogView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });

            TextView title = (TextView) dialogView.findViewById(R.id.textViewTitle);

            mEditTxtMsgBody = (EditText) dialogView.findViewById(R.id.editTextMsgBody);

            mEditTxtRecipients = (RecipientEditor) dialogView.findViewById(R.id.editTextRecipients);

            mEditTxtMeetLoc = (AutoCompleteTextView) dialogView.findViewById(R.id.editTextMeetLoc);

            mSuggestionsAdapter = new PlacesSuggestionsAdapter(getActivity());
            mEditTxtMeetLoc.setAdapter(mSuggestionsAdapter);
            mEditTxtMeetLoc.setOnItemClickListener(mSuggestionClickListener);

            mFreqSpinner = (Spinner) dialogView.findViewById(R.id.freq_spinner);

            // The recipient editor reports whether it holds recipients through hasRecipient on
            // this fragment.
            mEditTxtRecipients.setSendEnabler(this);

            // Any edit to the meet point or to the body re-evaluates the send button.
            mEditTxtMeetLoc.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSendButtonState();
                }
            });

            mEditTxtMsgBody.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSendButtonState();
                }
            });
            // These labels are shown in the spinner; send reads the matching value array at the
            // same position.
            String[] freqStrings = mContext.getResources().getStringArray(
                    R.array.entries_freq_list_preference);
            ArrayAdapter<CharSequence> freqAdapter = new ArrayAdapter<CharSequence>(getActivity(),
                    android.R.layout.simple_spinner_item, freqStrings);
            freqAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mFreqSpinner.setAdapter(freqAdapter);

            TextView helpText = (TextView) dialogView.findViewById(R.id.title_desc);

            mAutoStopCheckBox = (CheckBox) dialogView.findViewById(R.id.auto_close_checker);

            // Meet me shows the location label and field. Follow me shows the frequency spinner
            // and the auto-stop box. An unknown type only logs and keeps the layout's own
            // visibility.
            switch (actionType) {
                case ACTION_MEET_ME:
                    title.setText(activity.getString(R.string.action_meet_me));
                    mEditTxtMsgBody.setText(activity.getString(R.string.sms_meet_me));
                    helpText.setText(getString(R.string.meet_me_help_text));
                    TextView txtViewLoc = (TextView) dialogView
                            .findViewById(R.id.text_view_meet_loc);
                    txtViewLoc.setVisibility(View.VISIBLE);
                    mEditTxtMeetLoc.setVisibility(View.VISIBLE);
                    mLocfound = false;
                    break;

                case ACTION_FOLLOW_ME:
                    title.setText(activity.getString(R.string.action_follow_me));
                    mEditTxtMsgBody.setText(activity.getString(R.string.sms_follow_me));
                    helpText.setText(activity.getString(R.string.follow_me_help_text));

                    TextView textV2 = (TextView) dialogView.findViewById(R.id.textV2);
                    textV2.setVisibility(View.VISIBLE);

                    mFreqSpinner.setVisibility(View.VISIBLE);

                    mAutoStopCheckBox.setVisibility(View.VISIBLE);
                    break;

                default:
                    Log.v(LOGTAG, "Unknown action type");
            }
            // The placeholder text is set after the watchers are added, so updateSendButtonState
            // runs with mHasRecipient still false and the button starts disabled. mLocfound is
            // false so send never copies the placeholder.
            mEditTxtMeetLoc.setText(getString(R.string.searching_for_location));
            mLocfound = false;

            // Default hint provider to contacts
            mEditTxtRecipients.setAdapter(mSuggestionAdapter);
            // read available recipients(alert contacts) info from storage
            readAlertContactsInfo();
            // read current location to pre-populate current location
            if (actionType == ACTION_MEET_ME) {
                // Only meet me looks up the current location; for follow me the placeholder stays
                // in the hidden field.
                readCurrentLocation();
            }
        }
        return dialogView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter's cursor (the first one or a filter's) is closed on stop. onStart queries
        // again on the next start.
        if (mSuggestionAdapter != null) {
            mSuggestionAdapter.changeCursor(null);
        }
        // The isClosed check skips the close when changeCursor has just closed this same cursor.
        if (mSuggestionsCursor != null && !mSuggestionsCursor.isClosed()) {
            mSuggestionsCursor.close();
            mSuggestionsCursor = null;
        }
    }

    /**
     * Called by the recipient editor whenever it gains or loses recipients.
     */
    public void hasRecipient(boolean state) {
        mHasRecipient = state;
        updateSendButtonState();
    }

    /**
     * Check if conditions are met to enable/disable send button.
     */
    private void updateSendButtonState() {
        // Because isLocationProper returns true, the button depends only on having a recipient and
        // a non-empty body; the text colour follows the same state.
        boolean msgBody = !TextUtils.isEmpty(mEditTxtMsgBody.getText());
        boolean locVal = isLocationProper();
        boolean enabled = mHasRecipient && msgBody && locVal;
        mSendButton.setEnabled(enabled);
        if (enabled) {
            mSendButton.setTextColor(mContext.getResources().getColor(R.color.bodyguard_orange));
        } else {
            mSendButton.setTextColor(mContext.getResources().getColor(
                    R.color.bodyguard_orange_disabled));
        }
    }

    /**
     * Checks the location text-box for meet me. Sending is not blocked on it, since a
     * missing meet point falls back to the current location, so this always returns true.
     * 
     * @return Always true.
     */
    private boolean isLocationProper() {
        boolean locOk = true;
        if (mActionType != ACTION_FOLLOW_ME) {
            String locText = mEditTxtMeetLoc.getText().toString();
            if (!TextUtils.isEmpty(locText) && mLocfound) {
                locOk = true;
            }
        }
        return locOk;
    }

    /**
     * Read available alert contacts infos from storage and pre-populate
     * the edit text containing the recipients.
     */
    private void readAlertContactsInfo() {
        // The stored alert contacts pre-fill the recipients; a null or empty list leaves the
        // editor as it is.
        BodyguardApp app = (BodyguardApp) mContext.getApplicationContext();
        DataManager manager = app.getDataManager();
        List<AlertContact> contacts = manager.getAlertContacts();
        if (contacts == null || contacts.size() == 0) {
            return;
        }

        mEditTxtRecipients.setContacts(manager.getAlertContacts());
    }

    /**
     * Read last known current location, falling back to the raw location,
     * and pre-populate it as the meet point.
     */
    private void readCurrentLocation() {
        // The lookup runs on the background looper and the result is handed to mUiHandler as an
        // INIT_MEET_POINT message. The last known fix is used if there is one, else the raw
        // location; the resulting string may be null or empty, and then mUiHandler shows the
        // failure text.
        mBkgHandler.post(new Runnable() {
            public void run() {
                Message m = new Message();
                m.what = INIT_MEET_POINT;
                Location loc = Utils.getLastKnownLocation(mContext);

                if (loc != null) {
                    m.obj = Utils.getLocationString(mContext, loc, false);
                } else {
                    m.obj = Utils.getLocationString(mContext, Utils.getRawLocation(mContext), false);
                }
                mUiHandler.sendMessage(m);
            }
        });
    }

}
