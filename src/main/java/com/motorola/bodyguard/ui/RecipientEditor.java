/*
 * Edits a list of alert recipients shown as chips: each AlertContact in mContactList appears in
 * the text as its name plus one space, with an ImageSpan drawn over the name. mContactList is the
 * source of truth, and updateContactChips rebuilds the text from it by appending chips in list
 * order. Picking a suggestion looks up the phone row on the background handler; the UI handler
 * then adds the contact and rebuilds the chips. Deleting a character inside a chip maps that
 * position back to a list index and removes that contact. isModifying is raised around these
 * rewrites so the text watcher ignores them, and each text change tells the listener whether any
 * recipient remains.
 */
package com.motorola.bodyguard.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.RecipientChangeListener;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecipientEditor extends MultiAutoCompleteTextView implements AdapterView.OnItemClickListener{

    private static final String LOGTAG = RecipientEditor.class.getSimpleName();

    /**
     * True while the code itself rewrites the text, so onTextChanged skips those edits; the
     * REFRESH_CONTACT_CHIPS handler or setContacts lowers it once the rebuild is done.
     */
    private boolean isModifying = false;
    private final static int REFRESH_CONTACT_CHIPS = 1;
    private RecipientChangeListener mRecipientChangeListener;

    /**
     * Runs contact queries and chip-index searches off the UI thread, on the looper supplied by
     * BackgroundLooper.
     */
    private final Handler mBkgHandler= new Handler(BackgroundLooper.getInstance());

    /**
     * Bound to the looper of the thread that constructs the view. A refresh clears the whole text
     * first because updateContactChips only appends, then rebuilds the chips and lowers
     * isModifying.
     */
    private final Handler mUiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_CONTACT_CHIPS:
                setText("");
                updateContactChips();
                isModifying = false;
                break;
            default:
                Log.e(LOGTAG, "Unknown message");
            }
        }
    };

    /**
     * Kept in the same order as the chips, so the chip for index i starts after the sum of (name
     * length + 1) over all earlier entries.
     */
    private ArrayList<AlertContact> mContactList = new ArrayList<AlertContact>();

    /**
     * Each constructor hooks up the same watcher, item listener and tokenizer; mTextWatcher is a
     * field initializer, so it is already set when the constructor body runs.
     */
    public RecipientEditor(Context context) {
        super(context);
        addTextChangedListener(mTextWatcher);
        setOnItemClickListener(this);
        // Suggestions match only the word after the last space, which is the text typed after the
        // chips.
        setTokenizer(new SpaceTokenizer());
    }

    public RecipientEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(mTextWatcher);
        setOnItemClickListener(this);
        setTokenizer(new SpaceTokenizer());
    }

    public RecipientEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(mTextWatcher);
        setOnItemClickListener(this);
        setTokenizer(new SpaceTokenizer());
    }

    /**
     * The list is stored as given, so a List that is not an ArrayList throws ClassCastException. A
     * null list is stored as an empty one. With no contacts the text is left untouched.
     */
    public void setContacts(List<AlertContact> contacts){
        mContactList = contacts == null ? new ArrayList<AlertContact>() : (ArrayList<AlertContact>) contacts;
        if(contacts == null || contacts.size() == 0){
            Log.w(LOGTAG, "No contacts configured!. Returning");
            return;
        }

        Log.v(LOGTAG, "setting contacts - " + mContactList.size());

        // updateContactChips appends to the current text without clearing it, so the chips land
        // after any text already present.
        isModifying = true;
        updateContactChips();
        isModifying = false;
    }

    public List<AlertContact> getContacts(){
        return mContactList;
    }

    /**
     * The id is treated as the row id of a phone data entry and appended to the Phone content URI.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        // Clears the typed query and every chip; mContactList is untouched, so the chips come back
        // when REFRESH_CONTACT_CHIPS runs.
        setText("");
        // Look up the picked contact on the background queue
        mBkgHandler.post(new Runnable() {
            @Override
            public void run() {
                String name = null, number = null, photoUri = null;
                Context context = getContext();
                if (context != null) {
                    ContentResolver cr = context.getContentResolver();
                    Cursor c = null;

                    // This query will return the contact name, number and photo
                    Uri queryUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            Uri.encode(String.valueOf(id)));
                    // Columns are read by position, so the projection and the INDEX_ constants of
                    // SetupContactsFragment must agree.
                    c = cr.query(queryUri, SetupContactsFragment.CONTACTS_PROJECTION, null, null, null);
                    try {
                        // Just picking up first Phone number
                        if ((c != null) && c.moveToFirst()) {
                            name = c.getString(SetupContactsFragment.INDEX_NAME);
                            number = c.getString(SetupContactsFragment.INDEX_NUMBER);
                            photoUri = c.getString(SetupContactsFragment.INDEX_PHOTO);
                            // A contact without a photo gets an android.resource URI pointing at
                            // this package's ic_avatar_list drawable.
                            if (photoUri == null) {
                                photoUri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                                        + context.getPackageName()
                                        + "/drawable/ic_avatar_list";
                            }
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                            c = null;
                        }
                    }

                    // A contact with no number is dropped, and the chips the click cleared are
                    // rebuilt. A blank name is replaced by the "unknown" string.
                    if(TextUtils.isEmpty(number)){
                        Log.e(LOGTAG, "Can't notify people with no number. Ignore!");
                        isModifying = true;
                        mUiHandler.sendEmptyMessage(REFRESH_CONTACT_CHIPS);
                        return ;
                    }
                    if(TextUtils.isEmpty(name)){
                        name = getResources().getString(R.string.unknown);
                    }


                    final AlertContact contact = new AlertContact(name, number, photoUri, false, true);

                    // The list is changed only on the UI handler's thread. The refresh message
                    // queued here runs after this runnable and rebuilds the chips with the new
                    // contact last.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mContactList.add(contact);
                            isModifying = true;
                            mUiHandler.sendEmptyMessage(REFRESH_CONTACT_CHIPS);
                        }
                    });
                }
            }
        });
    }

    /**
     * Appends one chip per contact to the current text; callers clear the text first when they
     * need a full rebuild. Each pass copies the text, appends "name ", spans the name but not the
     * space, and sets the text so the next pass builds on it. Example: starting from "" with
     * "Ann", the text becomes "Ann " (length 4) and the span runs from 4 - (3 + 1) = 0 to 3,
     * covering "Ann".
     */
    private void updateContactChips(){
        for(AlertContact contact : mContactList){
            SpannableStringBuilder ssb = new SpannableStringBuilder(getText());

            // Utils.createBitmapView must return a BitmapDrawable for this cast to succeed; the
            // bounds are set to the drawable's own size so the span draws it unscaled.
            BitmapDrawable bmpDrawable = (BitmapDrawable) Utils.createBitmapView(getContext(), contact);
            bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(),
                    bmpDrawable.getIntrinsicHeight());

            ssb.append(contact.getName() + " ");

            ImageSpan is = new ImageSpan(bmpDrawable);
            ssb.setSpan(is, ssb.length() - (contact.getName().length() + 1),
                    ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(ssb);
            // Keeps the cursor after the last chip, where new typing goes.
            setSelection(getText().length());
        }
    }

    /**
     * Adds one chip at the end without a rebuild and without raising isModifying. setText replaces
     * the whole text with count equal to the new length, which is never zero and never a newline,
     * so neither branch of onTextChanged acts; afterTextChanged still reports that a recipient
     * exists.
     */
    public void appendContact(AlertContact contact){
        mContactList.add(contact);
        setSelection(getText().length());
        SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
        // Background bitmap
        BitmapDrawable bmpDrawable = (BitmapDrawable) Utils.createBitmapView(getContext(), contact);
        bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(),
                bmpDrawable.getIntrinsicHeight());

        ssb.append(contact.getName() + " ");

        ImageSpan is = new ImageSpan(bmpDrawable);
        ssb.setSpan(is, ssb.length() - (contact.getName().length() + 1),
            ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ssb);
    }


    /**
     * Turns user edits into list changes: pressing Enter rebuilds the chips, and deleting inside a
     * chip removes that contact.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(final CharSequence s, final int start, int before, int count) {
            if(isModifying){
                return ;
            }
            // For a one-character deletion at position p, start is p and before is 1, so delStart
            // is p - 1, the character just before the removed one.
            int delStart = start - before;
            // if enter is pressed
            if(count == 1 && s.charAt(start) == '\n'){
                isModifying = true;
                setText("");
                updateContactChips();
                isModifying = false;
            // else this is deleting the text
            }else if(s.length() > delStart && count == 0 && delStart >= 0 && s.charAt(delStart) != ' '){
                isModifying = true;
                // deleting a contact's name.
                mBkgHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        int length = 0, i;
                        // Sums name length + 1 per contact until the running end passes start.
                        // Continuing the example, "Ann" ends at 4, which is not past 7, and "Bob"
                        // ends at 8, so index 1 is chosen.
                        for(i = 0; i < mContactList.size(); i++){
                            length =  length + mContactList.get(i).getName().length() + 1;
                            if(length > start){
                                break;
                            }
                        }

                        // Here start lies past every chip, so nothing is removed and the flag
                        // drops at once; when a contact is removed, the refresh handler lowers it
                        // instead.
                        if(i >= mContactList.size()){
                            isModifying = false;
                            return ;
                        }
                        final int temp = i;
                        // The removal runs on the UI handler's thread, and the refresh that
                        // follows redraws the remaining chips.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.v(LOGTAG, "Delete contact : " + temp);
                                mContactList.remove(temp);
                                mUiHandler.sendEmptyMessage(REFRESH_CONTACT_CHIPS);
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(mRecipientChangeListener != null){
                if(mContactList.size() > 0){
                    mRecipientChangeListener.hasRecipient(true);
                }else{
                    mRecipientChangeListener.hasRecipient(false);
                }
            }
        }
    };

    /**
     * Splits text on spaces, so each chip name and the word being typed form separate tokens.
     */
    public static class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        /**
         * Walks back to just after the previous space, then skips forward over any spaces up to
         * the cursor. Example: in "Ann Bo" with the cursor at 6, it stops at 4, so "Bo" is the
         * token.
         */
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != ' ') {
                i--;
            }
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }

            return i;
        }

        /**
         * Returns the index of the first space at or after the cursor, or the text length if there
         * is none.
         */
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();

            while (i < len) {
                if (text.charAt(i) == ' ') {
                    return i;
                } else {
                    i++;
                }
            }

            return len;
        }

        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == ' ') {
               i--;
            }

            if (i > 0 && text.charAt(i - 1) == ' ') {
                return text;
            } else {
                // Copies the spans of the completed text onto the padded copy, so they survive the
                // added space.
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                            Object.class, sp, 0);
                    return sp;
                } else {
                    return text + " ";
                }
            }
        }
    }

    /**
     * The listener receives hasRecipient from afterTextChanged after each text change.
     */
    public void setSendEnabler(RecipientChangeListener recipientChangeListener) {
        mRecipientChangeListener = recipientChangeListener;
    }
}
