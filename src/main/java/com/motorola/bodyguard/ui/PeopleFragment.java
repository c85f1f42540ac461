/*
 * Manages the list of alert contacts. It loads them from the app's DataManager into a list it
 * shares with PeopleListAdapter, and it carries out the removals and location-sharing toggles the
 * adapter asks for through ContactsAdapterHost. New contacts come from the system contact picker.
 * The picked contact is read on a background looper, then added on the UI thread, where a
 * duplicate phone number is dropped. A new contact is stored and, depending on the saved
 * notify-people option, sent an intro alert or offered one. A layout observer hides the
 * description text while the soft keyboard takes up the window.
 */
package com.motorola.bodyguard.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.ContactsAdapterHost;
import com.motorola.bodyguard.app.DashboardActivity;
import com.motorola.bodyguard.app.DataManager;
import com.motorola.bodyguard.app.SendIntroAlertCommand;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PeopleFragment extends Fragment implements ContactsAdapterHost {

    private static final String LOGTAG = PeopleFragment.class.getSimpleName();
    /**
     * onActivityResult acts only on results that carry this request code.
     */
    private static final int PICK_CONTACT_REQUEST = 1;

    private LayoutObserver mLayoutObserver;
    /**
     * The same list instance is handed to the adapter, so every change here needs
     * notifyDataSetChanged. It is only changed on the UI thread.
     */
    private List<AlertContact> mContacts = new ArrayList<AlertContact>();
    private PeopleListAdapter mContactsAdapter;
    /**
     * A handler on the shared background looper. It runs the contacts query and the intro-alert
     * command so that neither blocks the UI thread.
     */
    private Handler mBkgHandler = new Handler(BackgroundLooper.getInstance());
    private TextView mDesc;

    /**
     * The column order here fixes the INDEX_ constants below, so changing one means changing the
     * other.
     */
    protected static final String[] CONTACTS_PROJECTION = new String[] {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI };

    static final int INDEX_ID = 0;
    static final int INDEX_NAME = 1;
    static final int INDEX_NUMBER = 2;
    static final int INDEX_PHOTO = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == PICK_CONTACT_REQUEST) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                Log.v(LOGTAG, "User Chose a contact");
                // The contact lookup runs on the background looper, and its result comes back
                // through runOnUiThread.
                mBkgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Uri contactUri = data.getData();
                        // Get the name, number and photo from the Contact
                        final Activity host = getActivity();
                        // The fragment may have been detached by the time this task runs, in which
                        // case the pick is dropped.
                        if (host == null) {
                            return;
                        }
                        ContentResolver cr = host.getContentResolver();
                        String name = null;
                        String number = null;
                        String photoUri = null;
                        Cursor c = cr.query(contactUri, CONTACTS_PROJECTION, null, null, null);
                        try {
                            // Only the first row is read. With a null cursor or no rows, all three
                            // values stay null, and the contact is then rejected below for having
                            // no number.
                            if ((c != null) && (c.moveToFirst())) {
                                name = c.getString(INDEX_NAME);
                                number = c.getString(INDEX_NUMBER);
                                photoUri = c.getString(INDEX_PHOTO);
                                Log.v(LOGTAG, "Name is " + name + " & phone number is " + number);
                            }
                        } finally{
                            if (c != null) {
                                c.close();
                            }
                        }

                        // A contact without a number cannot be alerted, so it is dropped. A
                        // contact with a number but an empty name gets the unknown label instead.
                        if (TextUtils.isEmpty(number)) {
                            Log.e(LOGTAG, "Can't notify people with no number. Ignore!");
                        } else {
                            if (TextUtils.isEmpty(name)) {
                                name = getString(R.string.unknown);
                            }
                            final AlertContact contact = new AlertContact(name, number, photoUri, false, true);
                            // A one-element list, because SendIntroAlertCommand takes a list of
                            // recipients.
                            final List<AlertContact> contacts = new ArrayList<AlertContact>(1);
                            contacts.add(contact);
                            host.runOnUiThread(new Runnable(){

                                @Override
                                public void run() {
                                    SharedPreferences preferences = PreferenceManager
                                            .getDefaultSharedPreferences(host
                                                    .getApplicationContext());
                                    // The duplicate check runs on the UI thread against mContacts.
                                    // PhoneNumberUtils.compare treats numbers that differ only in
                                    // formatting, such as spaces or dashes, as equal.
                                    boolean isDuplicate = false;
                                    String newNumber = contact.getNumber();
                                    for (AlertContact con : mContacts) {
                                        if (PhoneNumberUtils.compare(con.getNumber(), newNumber)) {
                                            isDuplicate = true;
                                            break;
                                        }
                                    }
                                    // A duplicate is neither listed, stored nor sent the intro
                                    // alert again.
                                    if (isDuplicate) {
                                        Log.v(LOGTAG, "Duplicate contact");
                                        return;
                                    } else {
                                        // The new contact goes to the top. The add row stays last
                                        // because the adapter always places it after the list.
                                        mContacts.add(0, contact);
                                        mContactsAdapter.notifyDataSetChanged();
                                        BodyguardApp app = (BodyguardApp) host
                                                .getApplicationContext();
                                        DataManager dm = app.getDataManager();
                                        dm.addAlertContact(contact);

                                        // Uses the same key and default as the options dialog: a
                                        // missing value means ALWAYS_ASK.
                                        NotificationOptionsDialog.NotifyPeopleOption option = NotificationOptionsDialog.NotifyPeopleOption
                                                .valueOf(preferences
                                                        .getString(
                                                                getString(R.string.settings_notify_people),
                                                                NotificationOptionsDialog.NotifyPeopleOption.ALWAYS_ASK.name()));
                                        // NEVER_NOTIFY falls to default. The contact is still
                                        // listed and stored, but no intro alert is sent or
                                        // offered.
                                        switch (option) {
                                            case ALWAYS_ASK:
                                                IntroSmsConsentDialog consentDialog = IntroSmsConsentDialog
                                                        .getInstance(SendIntroAlertCommand.IntroAlertMode.EMERGENCY_CONTACT,
                                                                true);
                                                consentDialog.show(getFragmentManager(),
                                                        "SendIntroSMS Dialog");
                                                break;
                                            case AUTO_NOTIFY:
                                                // The command is posted back to the background
                                                // looper rather than run inside this UI-thread
                                                // block.
                                                mBkgHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        SendIntroAlertCommand command = new SendIntroAlertCommand(
                                                                SendIntroAlertCommand.IntroAlertMode.EMERGENCY_CONTACT,
                                                                contacts);
                                                        command.execute(host.getApplicationContext());
                                                    }
                                                });
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }});
                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");
        View v = inflater.inflate(R.layout.fragment_user_contacts, container, false);
        // The action bar's custom view is shared with other screens. Here the title is set and the
        // switch is hidden; INVISIBLE keeps the space it takes up.
        ActionBar actionBar = getActivity().getActionBar();
        ((TextView)actionBar.getCustomView().findViewById(R.id.title)).setText(R.string.people_actionbar_title);
        Switch switchButton = (Switch)actionBar.getCustomView().findViewById(R.id.switch_button);
        switchButton.setVisibility(View.INVISIBLE);

        DashboardActivity hostActivity = (DashboardActivity)getActivity();
        // ADJUST_RESIZE makes the window shrink when the keyboard opens, and that shrinking is
        // what LayoutObserver measures.
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The observer is registered here and again in onStart. Its registered flag turns the
        // second call into a no-op.
        mLayoutObserver = new LayoutObserver(hostActivity, v);
        mLayoutObserver.registerObservers();
        mDesc = (TextView) v.findViewById(R.id.setup_desc);

        ListView contactList = (ListView)v.findViewById(R.id.list);
        mContactsAdapter = new PeopleListAdapter(hostActivity, this, mContacts);
        contactList.setAdapter(mContactsAdapter);
        contactList.setOnItemClickListener(mListClickListener);

        BodyguardApp app = (BodyguardApp) hostActivity.getApplicationContext();
        DataManager dm = app.getDataManager();
        List<AlertContact> temp = dm.getAlertContacts();
        if (temp != null && temp.size() > 0) {
            mContacts.addAll(temp);
        }
        mContactsAdapter.notifyDataSetChanged();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        mLayoutObserver.registerObservers();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLayoutObserver.unregisterObservers();
    }

    /**
     * The adapter adds one row after the contacts, so the row index equal to mContacts.size() is
     * the add row. Only that row opens the picker; contact rows act through their own options
     * menu.
     */
    private AdapterView.OnItemClickListener mListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == mContacts.size()) {
                //Add button was clicked - Show contact picker
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                // Limiting the type to phone entries makes the picker return a phone data row,
                // which is the row the projection's number column reads.
                contactPickerIntent
                        .setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(contactPickerIntent, PICK_CONTACT_REQUEST);
            }
        }
    };

    /**
     * Called by the adapter after the delete dialog is confirmed. The contact is removed from the
     * list by object, and then from storage.
     */
    @Override
    public void removeContact(int position) {
        AlertContact contact = mContacts.get(position);
        Log.v(LOGTAG, "Removing "+contact.getName());
        mContacts.remove(contact);
        mContactsAdapter.notifyDataSetChanged();
        Context context = getActivity().getApplicationContext();
        BodyguardApp app = (BodyguardApp) context.getApplicationContext();
        DataManager dm = app.getDataManager();
        dm.removeAlertContact(contact);
    }

    /**
     * Changes the flag on the contact in place, then rewrites the whole stored list with
     * replaceAlertContacts rather than updating a single entry.
     */
    @Override
    public void setSelection(int position, boolean isChecked) {
        AlertContact contact = mContacts.get(position);
        contact.setLocSharingStatus(isChecked);
        Context context = getActivity().getApplicationContext();
        BodyguardApp app = (BodyguardApp) context.getApplicationContext();
        DataManager dm = app.getDataManager();
        dm.replaceAlertContacts(mContacts);
    }

    /**
     * Works out whether the soft keyboard is showing from how much shorter the fragment's root
     * view is than the window's root view.
     */
    private class LayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {

        private final View mRoot;
        /**
         * The full display height, captured once at construction. It is the reference for the
         * one-third threshold.
         */
        private final int mAppHeight;
        private boolean mRegistered = false;
        /**
         * The last root height seen. onGlobalLayout acts only when it changes, because layout
         * passes happen often. It starts at 0, so the first layout always runs.
         */
        private int mCurrentHeight;

        public LayoutObserver(Context context, View root) {
            mRoot = root;
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Point p = new Point();
            wm.getDefaultDisplay().getSize(p);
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
            final int rootHeight = mRoot.getHeight();
            if (mCurrentHeight != rootHeight) {
                mCurrentHeight = rootHeight;
                final int windowHeight = mRoot.getRootView().getHeight();
                int heightDiff = windowHeight - rootHeight;
                // For example, a display height of 1920 gives a threshold of 640. A window of 1920
                // with a root of 1100 gives a difference of 820, so the keyboard counts as visible
                // and the description is hidden. A root of 1700 gives 220, so the description is
                // shown.
                boolean isSoftKeyboardVisible = heightDiff > (mAppHeight / 3);
                if (isSoftKeyboardVisible) {
                    mDesc.setVisibility(View.GONE);
                } else {
                    mDesc.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
