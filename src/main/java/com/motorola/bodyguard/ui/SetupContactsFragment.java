/*
 * Lets the user choose alert contacts during setup, either emergency contacts or, when the
 * "setup_places" argument is true, location-sharing contacts. The list shows suggestions plus
 * contacts added through an auto-complete search box. Suggestions are the stored alert contacts in
 * places mode, or starred and then often-contacted phone contacts loaded on a background handler.
 * mContacts and mSelections are parallel lists shared with ContactsAdapter, and user-added
 * contacts sit in front of the suggestions. Selection changes are written back to the DataManager,
 * and the positive action shows a consent dialog, sends intro alerts or leaves, depending on the
 * notify-people preference. A layout listener hides the title and description while the soft
 * keyboard shrinks the view.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AbstractSetupActivity;
import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.ContactsAdapterHost;
import com.motorola.bodyguard.app.DataManager;
import com.motorola.bodyguard.app.PlacesSetupActivity;
import com.motorola.bodyguard.app.SendIntroAlertCommand;
import com.motorola.bodyguard.app.SendIntroAlertCommand.IntroAlertMode;
import com.motorola.bodyguard.app.SetupActivity;
import com.motorola.bodyguard.ui.NotificationOptionsDialog.NotifyPeopleOption;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the ContactsAdapterHost for its own ContactsAdapter, so row selection changes come back
 * through setSelection.
 */
public class SetupContactsFragment extends SetupFragment implements ContactsAdapterHost {

    private final static String LOGTAG = SetupContactsFragment.class.getSimpleName();

    /**
     * Concatenated into the SQL selection as "> 3", so only contacts reached at least four times
     * qualify as frequent.
     */
    private final static String NUM_MIN_CONTACTED_FREQ = "3";

    /**
     * Passed as the provider's limit parameter, so each search-box suggestion query returns at
     * most 5 rows.
     */
    private final static String NUM_OF_CONTACT_SUGGESTIONS = "5";

    /**
     * Caps the preloaded suggestion list, both as the query limit and as the loop bound when
     * topping up with frequent contacts.
     */
    private static final int MAX_CONTACT_SUGGESTIONS = 10;

    private ContactsAdapter mContactsAdapter;

    private ContactsSuggestionsAdapter mSuggestionAdapter;

    /**
     * Column order must match INDEX_ID through INDEX_PHOTO below, which every cursor read in this
     * class uses.
     */
    protected static final String[] CONTACTS_PROJECTION = new String[] {
        Contacts._ID,
        Phone.DISPLAY_NAME,
        Phone.NUMBER,
        Phone.PHOTO_THUMBNAIL_URI,
    };

    static final int INDEX_ID = 0;

    static final int INDEX_NAME = 1;

    static final int INDEX_NUMBER = 2;

    static final int INDEX_PHOTO = 3;

    /**
     * Parallel to mSelections: entry i of one belongs to entry i of the other, so every insert
     * must touch both lists at the same index. User-added contacts are inserted at the front and
     * suggestions are appended at the end.
     */
    private final List<AlertContact> mContacts = new ArrayList<AlertContact>();

    /**
     * Shared by reference with ContactsAdapter, which renders from it; setSelection scans it to
     * decide whether Done is enabled.
     */
    private final List<Boolean> mSelections = new ArrayList<Boolean>();

    /**
     * Contact-provider queries and intro-alert sending run on this background looper; results that
     * touch the lists or views are posted back with runOnUiThread.
     */
    private final Handler mBkgHandler = new Handler(BackgroundLooper.getInstance());

    /**
     * Read from the "setup_places" argument. True selects location-sharing mode and false selects
     * emergency-contact mode throughout the class.
     */
    private boolean mSettingUp;

    private AutoCompleteTextView mSearchView;

    /**
     * Count of suggestion entries at the tail of mContacts; saveSelectedContacts subtracts it from
     * the list size to find how many leading entries the user added.
     */
    private int mSuggestedContactsLen;

    /**
     * Set when a contact is added from search and recomputed on each save. In places mode with
     * ALWAYS_ASK, false lets the positive action exit without the consent dialog.
     */
    private boolean mShowConsentDialog;

    /**
     * Cursor opened in onStart for the initial suggestions; onStop closes it and clears the field.
     */
    private Cursor mSuggestionsCursor;

    private TextView mTitle;

    private TextView mDesc;

    private LayoutObserver mLayoutObserver;

    /**
     * Handles a pick from the search suggestions. The picked row's id is appended to
     * Phone.CONTENT_URI to read that one phone row off the UI thread, and the contact is then
     * added on the UI thread.
     */
    private final OnItemClickListener mSuggestionClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

            Log.v(LOGTAG, "User choose contact with id " + id);

            // The fragment may already be detached when the click arrives; nothing is done then.
            final AbstractSetupActivity a = (AbstractSetupActivity) getActivity();
            if (a == null) {
                return;
            }

            // Clear search view
            mSearchView.setText("");
            mSearchView.clearComposingText();

            // The provider query runs on the background handler; the captured activity is used
            // there instead of calling getActivity again.
            mBkgHandler.post(new Runnable() {

                @Override
                public void run() {
                    String name = null;
                    String number = null;
                    String photo = null;

                    ContentResolver cr = a.getContentResolver();
                    Uri uri = Uri.withAppendedPath(
                            Phone.CONTENT_URI,
                            Uri.encode(String.valueOf(id)));

                    Cursor c = cr.query(uri, CONTACTS_PROJECTION, null, null, null);

                    try {
                        // An empty cursor leaves number null, which the check below turns into an
                        // early return.
                        if (c != null && c.moveToFirst()) {
                            name = c.getString(INDEX_NAME);
                            number = c.getString(INDEX_NUMBER);
                            photo = c.getString(INDEX_PHOTO);

                            Log.v(LOGTAG, "Name is " + name + " & phone number is " + number);
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                    // A row without a number is dropped before either list is changed, so the two
                    // lists stay in step.
                    if (TextUtils.isEmpty(number)) {
                        Log.e(LOGTAG, "Can't notify people with no number. Ignore!");
                        return;
                    }

                    if (TextUtils.isEmpty(name)) {
                        name = a.getString(R.string.unknown);
                    }

                    // In places mode the fourth argument is true and the fifth false; in emergency
                    // mode it is the reverse.
                    final AlertContact contact = new AlertContact(name, number, photo, mSettingUp,
                            mSettingUp ? false : true); // setting up places the defaults are set to off
                    // The lists and the adapter are only changed on the UI thread, because
                    // ContactsAdapter reads them while drawing.
                    a.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Inserting at index 0 keeps user-added contacts ahead of the
                            // suggestions, which the addedContactsLen split in
                            // saveSelectedContacts relies on. The new contact starts selected.
                            mContacts.add(0, contact);
                            mSelections.add(0, true);
                            mShowConsentDialog = true;
                            mContactsAdapter.notifyDataSetChanged();

                            // Save this contact right away to the DataManager.
                            BodyguardApp app = (BodyguardApp) a.getApplicationContext();
                            DataManager dm = app.getDataManager();
                            // Stored at once with addAlertContact, without waiting for the next
                            // saveSelectedContacts.
                            dm.addAlertContact(contact);

                            // Enable done :)
                            if (mContacts.size() > 0) {
                                a.enablePositiveAction(true);
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Stores the flag under "setup_places", the key onCreateView reads. The Boolean is unboxed by
     * putBoolean, so passing null throws a NullPointerException.
     */
    public static SetupContactsFragment getInstance(Boolean setttingUpPlaces) {

        SetupContactsFragment setupContactsFragment = new SetupContactsFragment();

        Bundle b = new Bundle();
        b.putBoolean("setup_places", setttingUpPlaces);
        setupContactsFragment.setArguments(b);

        return setupContactsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.v(LOGTAG, "onCreateView+");

        View rootView = inflater.inflate(R.layout.fragment_setup_user_contacts, container, false);

        // A missing argument falls back to emergency-contact mode.
        mSettingUp = getArguments().getBoolean("setup_places", false);

        final AbstractSetupActivity a = (AbstractSetupActivity) getActivity();

        // ADJUST_RESIZE makes the keyboard shrink the view, which is the height change
        // LayoutObserver watches for.
        a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // registerObservers is called again in onStart; the mRegistered guard makes the second
        // call do nothing.
        mLayoutObserver = new LayoutObserver(a, rootView);
        mLayoutObserver.registerObservers();

        mTitle = (TextView) rootView.findViewById(R.id.setup_title);

        mDesc = (TextView) rootView.findViewById(R.id.setup_desc);

        if (mSettingUp) {
            mTitle.setText(R.string.setup_contacts_for_location_sharing_title);
            mDesc.setText(R.string.setup_contacts_for_location_sharing_header);
        }

        mSearchView = (AutoCompleteTextView) rootView.findViewById(R.id.search_box);
        mSearchView.setOnItemClickListener(mSuggestionClickListener);

        ListView list = (ListView) rootView.findViewById(R.id.list);
        // The adapter gets the same list objects, so later edits here only need
        // notifyDataSetChanged.
        mContactsAdapter = new ContactsAdapter(a, this, mContacts, mSelections);
        list.setAdapter(mContactsAdapter);

        // If we are setting up places lets get list of all the contacts set in emergency.
        if (mSettingUp) {
            // Places mode loads the stored alert contacts synchronously, each unselected, and
            // counts them all as suggestions.
            BodyguardApp app = (BodyguardApp) a.getApplicationContext();
            DataManager dm = app.getDataManager();
            List<AlertContact> contacts = dm.getAlertContacts();
            mSuggestedContactsLen = contacts.size();
            Log.v(LOGTAG, "Size - " + contacts.size());
            for (int i=0; i<contacts.size(); i++) {
                mSelections.add(false);
                mContacts.add(contacts.get(i));
            }
            if (mContacts.size() > 0) {
                mContactsAdapter.notifyDataSetChanged();
            }
        } else {
            // Emergency mode builds up to MAX_CONTACT_SUGGESTIONS suggestions in the background,
            // starred contacts first.
            mBkgHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (getActivity() == null) {
                        return; // activity is gone
                    }

                    ContentResolver cr = a.getContentResolver();

                    // Start with starred contacts
                    Uri uri = Phone.CONTENT_URI.buildUpon()
                            .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, String.valueOf(MAX_CONTACT_SUGGESTIONS))
                            .build();

                    // First pass: starred contacts that have a phone number, with at most 10 rows
                    // through the limit parameter.
                    Cursor c = cr.query(uri,
                            CONTACTS_PROJECTION,
                            Phone.HAS_PHONE_NUMBER+"!=0 AND "+Phone.STARRED+"!=0",
                            null,
                            null);

                    // Collected into a local list off the UI thread and handed to mContacts only
                    // in the UI-thread runnable below.
                    final List<AlertContact> contacts = new ArrayList<AlertContact>();

                    try {
                        if (c != null) {
                            while (c.moveToNext()) {
                                String name = c.getString(INDEX_NAME);
                                String number = c.getString(INDEX_NUMBER);
                                String photo = c.getString(INDEX_PHOTO);

                                if (TextUtils.isEmpty(number)) {
                                    Log.e(LOGTAG, "Can't notify people with no number. Ignore!");
                                    continue;
                                }

                                if (TextUtils.isEmpty(name)) {
                                    name = a.getString(R.string.unknown);
                                }

                                final AlertContact contact =  new AlertContact(name, number, photo, mSettingUp,
                                        mSettingUp ? false : true); // setting up places the defaults are set to off

                                contacts.add(contact);
                            }
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                    Log.v(LOGTAG, "Found " + contacts.size() + " starred contacts");

                    // Tops up with frequent contacts. For example, 3 starred results leave room
                    // for 7 more, and the loop stops once the list holds 10.
                    if (contacts.size() < MAX_CONTACT_SUGGESTIONS) {
                        // If we don't have enough starred contacts, lets over fill.
                        // Add the most contacted.
                        // Starred contacts are left out here, since the first pass took them.
                        c = cr.query(uri,
                                CONTACTS_PROJECTION,
                                Phone.HAS_PHONE_NUMBER+"!=0 AND "+Phone.TIMES_CONTACTED+">"+NUM_MIN_CONTACTED_FREQ
                                        +" AND "+Phone.STARRED+"=?",
                                new String[] {"0"},
                                Phone.TIMES_CONTACTED+" DESC");

                        try {
                            if (c != null) {
                                // have to check if we went beyond the suggestions limit
                                while (c.moveToNext()
                                        && contacts.size() < MAX_CONTACT_SUGGESTIONS) {
                                    String name = c.getString(INDEX_NAME);
                                    String number = c.getString(INDEX_NUMBER);
                                    String photo = c.getString(INDEX_PHOTO);

                                    if (TextUtils.isEmpty(number)) {
                                        Log.e(LOGTAG, "Can't notify people with no number. Ignore!");
                                        continue;
                                    }

                                    if (TextUtils.isEmpty(name)) {
                                        name = a.getString(R.string.unknown);
                                    }

                                    final AlertContact contact =  new AlertContact(name, number, photo, mSettingUp,
                                            mSettingUp ? false : true); // setting up places the defaults are set to off

                                    contacts.add(contact);
                                }
                            }
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                        Log.v(LOGTAG, "Found " + mContacts.size() + " most contacted");
                    }

                    // Again, check if activity is still alive.
                    if (getActivity() != null) {
                        // Checked again because the activity can go away during the queries; in
                        // that case the found contacts are dropped.
                        a.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mContacts.addAll(contacts);
                                // Their selections are added here too, on the UI thread, so the
                                // two lists change together.
                                for (int i = 0; i < contacts.size(); i++) {
                                    mSelections.add(false);
                                }
                                // Records how many suggestion entries were appended at the tail.
                                mSuggestedContactsLen = contacts.size();
                                if (mContacts.size() > 0) {
                                    mContactsAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        }

        a.enablePositiveAction(false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The suggestion cursor and its adapter are rebuilt on every start, because onStop closes
        // them; only setAdapter runs on the UI thread.
        mBkgHandler.post(new Runnable() {

            @Override
            public void run() {

                final Activity a = getActivity();

                if (a != null) {
                    final ContentResolver cr = a.getContentResolver();

                    Uri uri = Phone.CONTENT_URI.buildUpon()
                            .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, NUM_OF_CONTACT_SUGGESTIONS)
                            .build();

                    // Initial drop-down content: up to 5 phone rows that have a number, with no
                    // filter applied.
                    mSuggestionsCursor = cr.query(uri,
                            CONTACTS_PROJECTION,
                            Phone.HAS_PHONE_NUMBER+"!=0",
                            null,
                            null);

                    mSuggestionAdapter = new ContactsSuggestionsAdapter(a, mSuggestionsCursor);
                    // Runs each time the search text changes. An empty filter repeats the
                    // unfiltered query; otherwise the text is URI-encoded onto
                    // Phone.CONTENT_FILTER_URI, so typing "an" queries that URI plus "/an" with
                    // limit 5.
                    mSuggestionAdapter.setFilterQueryProvider(new FilterQueryProvider() {

                        @Override
                        public Cursor runQuery(CharSequence filter) {

                            Cursor c;

                            if (TextUtils.isEmpty(filter)) {
                                c = cr.query(uri,
                                        CONTACTS_PROJECTION,
                                        Phone.HAS_PHONE_NUMBER+"!=0",
                                        null,
                                        null);
                            } else {
                                Uri u = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(filter.toString()));
                                u = u.buildUpon()
                                        .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, NUM_OF_CONTACT_SUGGESTIONS)
                                        .build();

                                c = cr.query(u,
                                        CONTACTS_PROJECTION,
                                        Phone.HAS_PHONE_NUMBER+"!=0",
                                        null,
                                        null);
                            }

                            return c;
                        }
                    });

                    a.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mSearchView.setAdapter(mSuggestionAdapter);
                        }
                    });
                }
            }
        });

        // Re-registers the listener that onStop removed, so keyboard detection only runs between
        // start and stop.
        mLayoutObserver.registerObservers();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The adapter's cursor (the one opened in onStart or a filter's) is closed here and
        // recreated on the next onStart.
        if (mSuggestionAdapter != null) {
            mSuggestionAdapter.changeCursor(null);
        }
        // changeCursor may already have closed this cursor, so isClosed avoids a second close; the
        // field is cleared for the next start.
        if (mSuggestionsCursor != null && !mSuggestionsCursor.isClosed()) {
            mSuggestionsCursor.close();
            mSuggestionsCursor = null;
        }

        // Paired with the registration in onStart.
        mLayoutObserver.unregisterObservers();
    }

    @Override
    public void onPositiveAction() {

        // Reads the notify-people preference with ALWAYS_ASK as the default. valueOf throws
        // IllegalArgumentException if the stored string is not a NotifyPeopleOption name.
        final AbstractSetupActivity a = (AbstractSetupActivity) getActivity();

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());
        String notifyPeopleAction = p.getString(getString(R.string.settings_notify_people),
                NotifyPeopleOption.ALWAYS_ASK.name());

        NotifyPeopleOption option = NotifyPeopleOption.valueOf(notifyPeopleAction);

        // First run, never use a different option.
        boolean isSetupDone = p.getBoolean(getString(R.string.app_setup_complete), false);
        if(!isSetupDone) {
            option = NotifyPeopleOption.ALWAYS_ASK;
        }

        // ALWAYS_ASK shows IntroSmsConsentDialog in the mode matching mSettingUp, except in places
        // mode when no contact was newly selected.
        if (option == NotifyPeopleOption.ALWAYS_ASK) {
            // If setting up places and no contact changed, just finish.
            if (mSettingUp && !mShowConsentDialog) {
                exit(a);
                return;
            }

            IntroSmsConsentDialog d = IntroSmsConsentDialog.getInstance(
                    mSettingUp ? IntroAlertMode.LOCATION_SHARE_CONTACT : IntroAlertMode.EMERGENCY_CONTACT, false);
            d.show(getFragmentManager(), "SendIntroSMS Dialog");
        } else if (option == NotifyPeopleOption.NEVER_NOTIFY) {
            exit(a);
        } else if (option == NotifyPeopleOption.AUTO_NOTIFY) {

            // AUTO_NOTIFY sends the intro alert to every stored alert contact on the background
            // handler. exit runs right after posting and does not wait for the send.
            mBkgHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Send Intro Alert
                    BodyguardApp app = (BodyguardApp) a.getApplicationContext();
                    DataManager dm = app.getDataManager();

                    SendIntroAlertCommand command = new SendIntroAlertCommand(
                            mSettingUp ? IntroAlertMode.LOCATION_SHARE_CONTACT
                                    : IntroAlertMode.EMERGENCY_CONTACT,
                                    dm.getAlertContacts());
                    command.execute(a.getApplicationContext());
                }
            });

            exit(a);
        }
    }

    /**
     * Leaves setup according to the host: SetupActivity advances its setup state,
     * PlacesSetupActivity returns RESULT_OK and finishes, and any other activity is left as is.
     */
    public void exit(Activity a) {
        if (a instanceof SetupActivity) {
            ((SetupActivity) a).updateSetupState();
        } else if (a instanceof PlacesSetupActivity) {
            a.setResult(Activity.RESULT_OK);
            a.finish();
        }
    }

    @Override
    public void onNegativeAction() {
        // Lets the user continue with Done after the negative action.
        AbstractSetupActivity a = (AbstractSetupActivity) getActivity();
        if (a != null) {
            a.enablePositiveAction(true);
        }
    }

    @Override
    public void removeContact(int position) {
        // Contacts stay in the list; only their selection changes.
    }

    @Override
    public void setSelection(int position, boolean selected) {

        // position indexes mContacts and mSelections alike, and the status flag changed depends on
        // the mode.
        AlertContact ac = mContacts.get(position);

        Log.v(LOGTAG, "Contact - "+ ac.getName() + " sel:" + selected);

        if (mSettingUp) {
            mContacts.get(position).setLocSharingStatus(selected);
        } else {
            mContacts.get(position).setEmergencyStatus(selected);
        }

        // Enable done if there is at least one contact selected
        for (int i=0; i<mSelections.size(); i++) {
            if (mSelections.get(i)) {
                ((AbstractSetupActivity)getActivity()).enablePositiveAction(true);
                saveSelectedContacts();
                return;
            }
        }

        Log.v(LOGTAG, "No contacts selected - disable done!");
        ((AbstractSetupActivity)getActivity()).enablePositiveAction(false);
    }

    // Saves the selected contacts to the DataManager
    private void saveSelectedContacts() {

        // Rebuilds the whole stored alert-contact list from the current selections.
        BodyguardApp app = (BodyguardApp) getActivity().getApplicationContext();
        DataManager dm = app.getDataManager();

        List<AlertContact> contacts = new ArrayList<AlertContact>();
        // For example, 2 contacts added from search plus 10 suggestions give 12 - 10 = 2, so
        // indices 0 and 1 are the user-added ones.
        int addedContactsLen = mContacts.size() - mSuggestedContactsLen;

        // If any user added contact is selected, ask for consent before
        // notifying the contacts.
        mShowConsentDialog = false;

        // Add selected contacts to the list of Contacts
        for (int i=0; i<mContacts.size(); i++) {
            // In places mode, contacts that are already emergency contacts are kept even when
            // unselected, so the replace below does not drop them.
            if (mSelections.get(i) || (mSettingUp && mContacts.get(i).isEmergencyContact())) {
                if (i < addedContactsLen) {
                    // If this user added contact is now selected show consent
                    mShowConsentDialog = mShowConsentDialog || mSelections.get(i);
                }

                contacts.add(mContacts.get(i));
            }
        }

        // Save selected contacts to the DataManager
        dm.replaceAlertContacts(contacts);

        if (contacts.size() == 0) {
            Log.v(LOGTAG, "No contacts selected - skip saving to gson");
        } else {
            Log.v(LOGTAG, "User chose "+contacts.size()+" contact(s).");
        }
    }

    /**
     * Treats a large gap between the fragment view and its root view as an open soft keyboard and
     * hides the title and description to make room for the list.
     */
    private class LayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {

        private boolean mRegistered = false;

        private final View mRoot;

        private int mCurrentHeight;

        private final int mAppHeight;

        public LayoutObserver(Context context, View root) {
            mRoot = root;

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point p = new Point();
            wm.getDefaultDisplay().getSize(p);

            // Full display height, taken once and used as the reference for the keyboard
            // threshold.
            mAppHeight = p.y;
        }

        public void registerObservers() {
            if (!mRegistered) {
                mRoot.getViewTreeObserver().addOnGlobalLayoutListener(this);
                mRegistered = true;
            }
        }

        public void unregisterObservers() {
            if (mRegistered) {
                mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mRegistered = false;
            }
        }

        @Override
        public void onGlobalLayout() {
            int h = mRoot.getHeight();
            // Only acts when the view height changes, since global layout callbacks also arrive
            // for unrelated layout passes.
            if (mCurrentHeight != h) {
                mCurrentHeight = h;
                int window = mRoot.getRootView().getHeight();
                int hidden = window - h;
                // For example, on a 1920-pixel display the threshold is 640; a 1000-pixel view
                // inside an 1800-pixel root leaves 800 hidden, so the texts are hidden.
                if (hidden > mAppHeight/3) { // Keyboard drawn, window shrank
                    mTitle.setVisibility(View.GONE);
                    mDesc.setVisibility(View.GONE);
                } else {
                    mTitle.setVisibility(View.VISIBLE);
                    mDesc.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
