/*
 * Robolectric tests of the People screen in DashboardActivity, reached through drawer row 2. setUp
 * marks setup done, sets the people-notify preference to AUTO_NOTIFY and registers ContactsStub
 * under the contacts authority, so picked rows resolve against stub data. Each test inserts phone
 * rows, opens People, picks a contact through the picker's result or works a row's options menu
 * and dialog, then checks DataManager's list, the ListView count (which includes a trailing add
 * row), the saved contacts file and the last SMS. idle alternates the background and main loopers
 * so saves and UI updates finish before checks.
 */
package com.motorola.bodyguard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.DashboardActivity;
import com.motorola.bodyguard.app.DataManager;
import com.motorola.bodyguard.app.PlacesSetupActivity;
import com.motorola.bodyguard.stub.ContactsStub;
import com.motorola.bodyguard.util.BackgroundLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** The drawer's People screen: adding a picked contact, removing one, sharing location. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode's ImageDecoder can't show a contact's photo on SDK 35
public class PeopleTest {

    private Application mApp;
    private DashboardActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // AUTO_NOTIFY is what makes adding a person send the intro SMS checked below.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.string.app_setup_complete), true)
                .putString(mApp.getString(R.string.settings_notify_people), "AUTO_NOTIFY").commit();
        Robolectric.setupContentProvider(ContactsStub.class, "com.android.contacts");
    }

    @Test
    public void addAndRemoveFromScreen() throws Exception {
        File photo = new File(mApp.getCacheDir(), "ann.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 4×4 bitmap written as PNG into the cache dir; its file URI becomes the contact's
            // photo thumbnail.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long id = insertPhone("Ann", "5550100", Uri.fromFile(photo).toString());
        openPeople();
        // With no people the list holds only the add row.
        assertEquals(1, mList.getCount());

        pick(id);
        assertEquals(2, mList.getCount());
        AlertContact ann = dm().getAlertContacts().get(0);
        assertEquals("Ann", ann.getName());
        // The photo is copied into the files dir, not kept at its cache path.
        File copy = new File(Uri.parse(ann.getPhotoUri()).getPath());
        assertEquals(mApp.getFilesDir(), copy.getParentFile());
        assertTrue(copy.exists());
        assertEquals("5550100", shadowOf(SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertTrue(saved().contains("5550100"));

        // Deleting removes the row, the stored contact, the copied photo and the number from the
        // saved file.
        chooseOption(0, R.id.delete_contact);
        clickPositive("Delete Person");
        assertEquals(1, mList.getCount());
        assertTrue(dm().getAlertContacts().isEmpty());
        assertFalse(copy.exists());
        assertFalse(saved().contains("5550100"));
    }

    /** Places setup is offered until it is done; then the option shares and saves. */
    @Test
    public void shareLocationToggledAndSaved() throws Exception {
        // Bob is added first, but the asserts below find Ann at index 0 and Bob at 1.
        dm().addAlertContact(new AlertContact("Bob", "5550111", null, false, true));
        dm().addAlertContact(new AlertContact("Ann", "5550100", null, false, true));
        openPeople();

        // Before places setup is done, the option only offers a dialog leading to
        // PlacesSetupActivity, and sharing stays off.
        chooseOption(0, R.id.location_option);
        clickPositive("Places Setup");
        assertEquals(PlacesSetupActivity.class.getName(), shadowOf(mActivity)
                .getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(dm().getAlertContacts().get(0).isLocationShared());

        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.string.places_setup_complete), true).commit();
        // With the flag set, the same option turns sharing on and the saved JSON records it.
        chooseOption(0, R.id.location_option);
        assertTrue(dm().getAlertContacts().get(0).isLocationShared());
        assertTrue(saved().contains("\"isLocShared\":true"));
        assertEquals("Bob", dm().getAlertContacts().get(1).getName());
    }

    /** A number already listed is not added, stored or sent an intro SMS again. */
    @Test
    public void duplicateNumberNotAddedAgain() throws Exception {
        // "+1 555-0122" and "15550122" count as the same number, so the picked row must be
        // rejected.
        dm().addAlertContact(new AlertContact("Cy", "+1 555-0122", null, false, true));
        long id = insertPhone("Cy Work", "15550122", null);
        openPeople();

        pick(id);
        List<AlertContact> contacts = dm().getAlertContacts();
        assertEquals(1, contacts.size());
        assertEquals("Cy", contacts.get(0).getName());
        // Two rows: Cy and the add row.
        assertEquals(2, mList.getCount());
        assertFalse(saved().contains("Cy Work"));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    private DataManager dm() {
        return ((BodyguardApp) mApp).getDataManager();
    }

    private String saved() throws Exception {
        // Drains the loopers first so a pending save has reached the file.
        idle();
        return new String(Files.readAllBytes(new File(mApp.getFilesDir(),
                mApp.getString(R.string.emergency_contacts_file)).toPath()));
    }

    private long insertPhone(String name, String number, String photoUri) {
        ContentValues row = new ContentValues();
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.NUMBER, number);
        row.put(Phone.PHOTO_THUMBNAIL_URI, photoUri);
        // The id is the last segment of the inserted row's URI and is later sent back in the
        // picker's data URI.
        return Long.parseLong(mApp.getContentResolver().insert(Phone.CONTENT_URI, row)
                .getLastPathSegment());
    }

    /** Starts the app and opens People from the drawer. */
    private void openPeople() {
        mActivity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        ListView drawer = (ListView) mActivity.findViewById(R.id.left_drawer);
        // Drawer row 2 opens People; the idle lets its fragment attach before the list is looked
        // up.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        idle();
        mList = (ListView) mActivity.findViewById(R.id.list);
    }

    /** Taps the "add" row and answers the contact picker with the phone row. */
    private void pick(long id) {
        // The add row is always the last row of the list.
        int add = mList.getCount() - 1;
        mList.performItemClick(mList.getChildAt(add), add, add);
        IntentForResult picker = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(mActivity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/" + id)));
        idle();
    }

    /** Opens a row's options menu and picks an item. */
    private void chooseOption(int position, int itemId) {
        mList.getChildAt(position).findViewById(R.id.options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the chosen item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    private void clickPositive(String tag) {
        // The dialog fragment is found by its tag.
        DialogFragment dialog = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.positive).performClick();
        idle();
    }

    /** Drains the background and main loopers until both are quiet. */
    private void idle() {
        // Four rounds let work hop between the two loopers up to four times and still be drained.
        for (int i = 0; i < 4; i++) {
            shadowOf(BackgroundLooper.getInstance()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
