/*
 * Hosts the app's main screen, where a navigation drawer swaps one fragment container among
 * profile, dashboard, people, places, settings and help screens, with mSelectedAction recording
 * which one is shown. On launch it sends the user to setup if setup is not done, logs setup
 * analytics once, cancels advert alarms and installs a custom action bar. onResume, and a local
 * broadcast receiver registered only between onStart and onStop, call updateUI. While the
 * application reports panic mode, updateUI swaps in the panic screen and locks the drawer, then
 * restores the dashboard once panic mode ends. Results from setup, photo picking and places setup
 * come back through onActivityResult, routed by request code.
 */
package com.motorola.bodyguard.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.analytics.AnalyticsManager;
import com.motorola.bodyguard.analytics.BodyguardCheckIn;
import com.motorola.bodyguard.ui.DashboardFragment;
import com.motorola.bodyguard.ui.DrawerActionItem;
import com.motorola.bodyguard.ui.DrawerAdapter;
import com.motorola.bodyguard.ui.HelpFragment;
import com.motorola.bodyguard.ui.InPanicModeFragment;
import com.motorola.bodyguard.ui.PeopleFragment;
import com.motorola.bodyguard.ui.PlacesFragment;
import com.motorola.bodyguard.ui.SettingsFragment;
import com.motorola.bodyguard.ui.SetupDoneDialogFragment;
import com.motorola.bodyguard.ui.UserProfileFragment;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

public class DashboardActivity extends Activity {

    private static final String LOGTAG = DashboardActivity.class.getSimpleName();

    /**
     * True only between onStart and onStop; onOptionsItemSelected ignores the home button while it
     * is false.
     */
    private boolean mActive;
    /**
     * Screen currently in the fragment container, one of PROFILE to IN_PANIC_MODE. It starts at 0,
     * which equals PROFILE, until onActionSelected or updateUI first assigns it.
     */
    private int mSelectedAction;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerAdapter mAdapter;
    private AnalyticsManager mAnalyticsManager;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, where any
     * other code throws. Only PLACES_SETUP_REQUEST is public.
     */
    public static final int PLACES_SETUP_REQUEST = 3;
    private static final int SETUP_REQUEST = 1;
    private static final int PICK_PHOTO_CODE = 2;
    /**
     * Screen ids. They serve as drawer item types and as the index given to
     * mAdapter.setSelectedIndex. That works because populateDrawerItems adds items 0 to 5 in this
     * same order, so a screen's type equals its row position. IN_PANIC_MODE (6) has no drawer row.
     */
    private static final int PROFILE = 0;
    private static final int DASHBOARD = 1;
    private static final int PEOPLE = 2;
    private static final int PLACES = 3;
    private static final int SETTINGS = 4;
    private static final int HELP = 5;
    private static final int IN_PANIC_MODE = 6;

    /**
     * Bundle key under which onSaveInstanceState stores mSelectedAction and onCreate reads it
     * back.
     */
    private static final String EXTRA_SELECTED_ACTION = "selected-action";
    private static final String IMAGE_TYPE = "image/*";

    private BroadcastReceiver mReceiver;
    private SharedPreferences mPref;

    /**
     * Fragment that last called requestPhotoPicker. The PICK_PHOTO_CODE result is handed to it.
     */
    private UserProfileFragment mPhotoPickRequester;

    private final Handler mBkgHandler = new Handler(BackgroundLooper.getInstance());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(LOGTAG, "onCreate+");

        // Built here but registered only in onStart for Utils.UPDATE_UI, and unregistered in
        // onStop, so it runs only while the activity is started.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v(LOGTAG, "Broadcast received - " + intent.getAction());

                // Casts the delivering context to BodyguardApp to read the current application
                // mode.
                BodyguardApp.AppMode mode = ((BodyguardApp) context).getMode();
                Log.v(LOGTAG, "App mode - " + mode.name());

                // Only these two modes rebuild the screen and drawer state. In any other mode the
                // shown fragment is still refreshed below.
                if (mode == BodyguardApp.AppMode.SAFE_MODE || mode == BodyguardApp.AppMode.PANIC_MODE) {
                    //Update drawer
                    updateUI();
                }

                // Refreshes whichever of the two status screens is in the container. Any other
                // fragment ignores the broadcast.
                Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
                if (fragment instanceof DashboardFragment) {
                    ((DashboardFragment) fragment).updateStatusView();
                } else if (fragment instanceof InPanicModeFragment) {
                    ((InPanicModeFragment) fragment).updateCancelView();
                }
            }
        };

        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The setup flag defaults to false, so a fresh install takes the setup path below.
        boolean setupDone = mPref.getBoolean(getString(R.string.app_setup_complete), false);
        Log.v(LOGTAG, "Set up done? - " + setupDone);

        // Setup starts before the layout is built, but onCreate still runs to the end.
        // onActivityResult then either records setup as done or finishes this activity.
        if (!setupDone) {
            Intent setupIntent = new Intent(this, SetupActivity.class);
            startActivityForResult(setupIntent, SETUP_REQUEST);
        }

        mAnalyticsManager = new AnalyticsManager(getApplicationContext());
        // These events go out once for a setup that is already complete. A fresh install waits for
        // setup: consent is logged when the user agrees, and a successful setup result logs its
        // completion and sets the flag, so later launches skip this block.
        boolean appSetupLogged = mPref.getBoolean("app_setup_checked_in", false);
        if (setupDone && !appSetupLogged) {
            mAnalyticsManager.sendEvent(AnalyticsManager.SETUP_CATEGORY, "SETUP_COMPLETE", "true", "1");
            mAnalyticsManager.sendEvent(AnalyticsManager.SETUP_CATEGORY, "USER_CONSENT_GIVEN", "I agree", "1");
            BodyguardCheckIn.getInstance().logClickEvent(getApplicationContext(),
                    AnalyticsManager.SETUP_CATEGORY,
                    "USER_CONSENT_GIVEN",
                    "I agree");
            BodyguardCheckIn.getInstance().logClickEvent(getApplicationContext(),
                    AnalyticsManager.SETUP_CATEGORY,
                    "SETUP_COMPLETE",
                    "true");
            SharedPreferences.Editor ed = mPref.edit();
            ed.putBoolean("app_setup_checked_in", true);
            ed.apply();
        }

        // Cancel pending advert alarms
        clearAdvertAlarms();

        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Inflate custom action-bar
        View v = inflator.inflate(R.layout.action_bar_cust, null);
        // Home with the up affordance plus the custom view. The custom view holds the title and
        // switch_button that the drawer callbacks look up.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(v);

        setContentView(R.layout.activity_dashboard);

        //Initialize Drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Needs mDrawerList, so it must come after setContentView and the findViewById above.
        populateDrawerItems();

        Drawable icon = getResources().getDrawable(R.drawable.ic_drawer);
        icon.setAutoMirrored(true);

        // The toggle draws the drawer indicator in the action bar. It gets drawer events through
        // the listener below, plus onPostCreate and onConfigurationChanged.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);

        // Forward drawer events to the drawer toggle
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                mDrawerToggle.onDrawerStateChanged(newState);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // While the drawer is open, the action bar shows the app name and hides the
                // location switch. onDrawerClosed puts the screen's own title back.
                mDrawerToggle.onDrawerOpened(drawerView);

                TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
                title.setText(R.string.app_name);
                Switch locSwitch = (Switch) getActionBar().getCustomView().findViewById(R.id.switch_button);
                locSwitch.setVisibility(View.INVISIBLE);

                // On the profile screen, if any view holds focus, its soft keyboard is hidden so
                // it does not stay up over the open drawer.
                if (mSelectedAction == PROFILE) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View v = getCurrentFocus();
                    if (v != null) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                // Rebuilds the options menu for the new drawer state.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The switch starts hidden on every close and becomes visible again only on the
                // places screen. Example: with mSelectedAction = PLACES (3) and
                // places_setup_complete true, the title reads the places label and the switch
                // shows.
                mDrawerToggle.onDrawerClosed(drawerView);
                TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
                Switch locSwitch = (Switch) getActionBar().getCustomView().findViewById(R.id.switch_button);
                locSwitch.setVisibility(View.INVISIBLE);

                switch (mSelectedAction) {
                    case PROFILE:
                        title.setText(R.string.user_profile_actionbar_title);
                        break;
                    case DASHBOARD:
                        title.setText(getString(R.string.drawer_item_dashboard));
                        break;
                    case PEOPLE:
                        title.setText(R.string.drawer_item_people);
                        break;
                    case PLACES:
                        title.setText(R.string.drawer_item_places);
                        if (mPref.getBoolean(getString(R.string.places_setup_complete), false)) {
                            locSwitch.setVisibility(View.VISIBLE);
                        }
                        break;
                    case SETTINGS:
                        title.setText(R.string.drawer_item_settings);
                        break;
                    case HELP:
                        title.setText(R.string.drawer_item_help);
                        break;
                    // IN_PANIC_MODE lands here too, since it has no drawer title.
                    default:
                        Log.e(LOGTAG, "Unknown selected action");
                        break;
                }

                invalidateOptionsMenu();
            }
        });

        // In panic mode no screen is chosen here. onResume runs after onCreate, and its updateUI
        // call puts the panic screen in the container.
        if (!((BodyguardApp) getApplicationContext()).isInPanicMode()) {
            if (savedInstanceState != null) {
                // Falls back to DASHBOARD when the bundle has no saved entry.
                int selectedAction = savedInstanceState.getInt(EXTRA_SELECTED_ACTION, DASHBOARD);
                Log.v(LOGTAG, "restored selectedAction =" + selectedAction);
                // The panic screen is not a drawer entry; once panic mode is over, the dashboard
                // replaces it, as updateUI does.
                onActionSelected(selectedAction == IN_PANIC_MODE ? DASHBOARD : selectedAction);
            } else {
                onActionSelected(DASHBOARD);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes to redraw its indicator for the new
        // configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        mActive = true;
        // The receiver misses broadcasts sent while the activity is stopped. onResume's updateUI
        // picks up any panic-mode change made in that time.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Utils.UPDATE_UI);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        mActive = false;
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        // Leaves the drawer closed, so the activity does not come back with it open.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home toggles the drawer. A visible drawer is closed in any mode, but it is
                // opened only when the app is not in panic mode.
                if (mActive) {
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        BodyguardApp app = (BodyguardApp) getApplication();
                        if (!app.isInPanicMode()) {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }

                    if (mSelectedAction == PROFILE) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        View v = getCurrentFocus();
                        if (v != null) {
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
                break;
        }
        // Returns the superclass result even when home was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved value can be IN_PANIC_MODE; onCreate maps that back to DASHBOARD on restore.
        outState.putInt(EXTRA_SELECTED_ACTION, mSelectedAction);
        Log.v(LOGTAG, "onSaveInstanceState - " + mSelectedAction);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(LOGTAG, "onActivityResult+");

        // One editor serves every case; each branch that changes settings applies its own edits.
        SharedPreferences.Editor ed = mPref.edit();

        switch (requestCode) {
            case SETUP_REQUEST: {
                if (resultCode == RESULT_OK) {
                    Log.v(LOGTAG, "Setup complete");
                    // Writes both flags in one apply, so the one-time setup block in onCreate is
                    // skipped on all later launches.
                    ed.putBoolean(getString(R.string.app_setup_complete), true);

                    ed.putBoolean("app_setup_checked_in", true);
                    ed.apply();

                    BodyguardCheckIn.getInstance().logClickEvent(getApplicationContext(),
                            AnalyticsManager.SETUP_CATEGORY,
                            "SETUP_COMPLETE",
                            "true");

                    // Shows the setup-done dialog, tagged "SetupDone", over the dashboard.
                    SetupDoneDialogFragment.getInstance(false).show(getFragmentManager(), "SetupDone");
                    mAnalyticsManager.sendEvent(AnalyticsManager.SETUP_CATEGORY, "SETUP_COMPLETE", "true", "1");

                } else {
                    Log.v(LOGTAG, "Setup cancelled. Exiting");
                    // A cancelled or failed setup closes the activity, so the dashboard is never
                    // used without setup.
                    finish();
                }
                break;
            }

            case PICK_PHOTO_CODE: {
                if (resultCode == RESULT_OK) {
                    // URI of the chosen image, taken from the returned intent's data.
                    Uri photoUri = intent.getData();
                    // mPhotoPickRequester is the fragment that last called requestPhotoPicker. After
                    // the activity was recreated, it is the restored profile screen.
                    if (mPhotoPickRequester == null) {
                        // Falls back to the fragment now in the container, cast to
                        // UserProfileFragment.
                        mPhotoPickRequester =
                                (UserProfileFragment) getFragmentManager().findFragmentById(R.id.fragment);
                    }
                    mPhotoPickRequester.setNewPhoto(photoUri);
                } else {
                    Log.v(LOGTAG, "User did not pick a photo!");
                }
                break;
            }

            case PLACES_SETUP_REQUEST: {
                if (resultCode == RESULT_OK) {
                    Log.v(LOGTAG, "Places setup complete");
                    // Finishing places setup also turns location sharing on. The user is then sent
                    // back to the dashboard.
                    ed.putBoolean(getString(R.string.places_setup_complete), true);
                    ed.putBoolean(getString(R.string.places_location_sharing), true);
                    ed.apply();
                    onActionSelected(DASHBOARD);
                } else {
                    Log.v(LOGTAG, "User did not complete places setup!");
                }
                break;
            }

            default: {
                // Any request code not started by this activity ends here and throws.
                throw new IllegalArgumentException("Unknown request code");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing in panic mode. Otherwise it goes to the dashboard
        // from any other screen, and leaves the app from the dashboard.
        if (!((BodyguardApp) getApplicationContext()).isInPanicMode()) {
            if (mSelectedAction != DASHBOARD) {
                onActionSelected(DASHBOARD);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(LOGTAG, "OnPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOGTAG, "onResume()");
        // Runs on every resume, so a panic-mode change made while the activity was away is applied
        // before the user sees the screen.
        updateUI();
    }

    /**
     * Builds the six drawer rows, each with a type, two icons and a label. They are added in the
     * order of the screen ids, so row position equals type. The list allows one checked row and
     * sends clicks to onActionSelected.
     */
    private void populateDrawerItems() {
        mAdapter = new DrawerAdapter(this);

        mAdapter.add(DrawerActionItem.create(PROFILE, R.drawable.ic_avatar_list, R.drawable.ic_avatar_list, R.string.unknown));
        mAdapter.add(DrawerActionItem.create(DASHBOARD, R.drawable.ic_drawer_dashboard_selector, R.drawable.ic_drawer_dashboard_selected, R.string.drawer_item_dashboard));
        mAdapter.add(DrawerActionItem.create(PEOPLE, R.drawable.ic_drawer_people_selector, R.drawable.ic_drawer_people_selected, R.string.drawer_item_people));
        mAdapter.add(DrawerActionItem.create(PLACES, R.drawable.ic_drawer_safe_places_selector, R.drawable.ic_drawer_safe_places_selected, R.string.drawer_item_places));
        mAdapter.add(DrawerActionItem.create(SETTINGS, R.drawable.ic_drawer_settings_selector, R.drawable.ic_drawer_settings_selected, R.string.drawer_item_settings));
        mAdapter.add(DrawerActionItem.create(HELP, R.drawable.ic_drawer_help_selector, R.drawable.ic_drawer_help_selected, R.string.drawer_item_help));

        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Maps the clicked row back to its item and navigates by the item's type, not by the
            // raw position.
            DrawerActionItem selectedItem = (DrawerActionItem) mAdapter.getItem(position);
            onActionSelected(selectedItem.getType());
        }
    }

    /**
     * Public entry points that take the user straight to the people or places screen.
     */
    public void showPeopleFrag() {
        onActionSelected(PEOPLE);
    }

    public void showPlacesFrag() {
        onActionSelected(PLACES);
    }

    /**
     * Shows the screen for a type. If that screen is already shown, it only closes the drawer.
     * Otherwise it replaces the container fragment, records the new type, closes the drawer and
     * moves the drawer highlight. Example: from PEOPLE (2), choosing PLACES (3) puts in a
     * PlacesFragment, sets mSelectedAction to 3 and highlights the fourth row. An unknown type
     * only logs an error. The transaction is never committed, mSelectedAction stays as it was, and
     * the highlight is redrawn for the same screen.
     */
    private void onActionSelected(int type) {

        if (mSelectedAction == type) {
            if (mDrawerLayout != null && mDrawerLayout.isDrawerVisible(Gravity.START)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        } else {
            Log.v(LOGTAG, "User navigated to " + type);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            switch (type) {

                case PROFILE:
                    Fragment fragment = new UserProfileFragment();
                    ft.replace(R.id.fragment, fragment).commit();
                    mSelectedAction = PROFILE;
                    break;

                case DASHBOARD:
                    fragment = new DashboardFragment();
                    ft.replace(R.id.fragment, fragment).commit();
                    mSelectedAction = DASHBOARD;
                    break;

                case PEOPLE:
                    fragment = new PeopleFragment();
                    ft.replace(R.id.fragment, fragment).commit();
                    mSelectedAction = PEOPLE;
                    break;

                case PLACES:
                    fragment = new PlacesFragment();
                    ft.replace(R.id.fragment, fragment).commit();
                    mSelectedAction = PLACES;
                    break;

                case SETTINGS:
                    fragment = new SettingsFragment();
                    ft.replace(R.id.fragment, fragment).commit();
                    mSelectedAction = SETTINGS;
                    break;

                case HELP:
                    fragment = new HelpFragment();
                    ft.replace(R.id.fragment, fragment).commit();
                    mSelectedAction = HELP;
                    break;

                default:
                    Log.e(LOGTAG, "Unknown action type selected");
                    break;
            }

            // Closes the drawer after navigation when it was open, as happens with a drawer-row
            // click.
            if (mDrawerLayout != null && mDrawerLayout.isDrawerVisible(Gravity.START)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            }

            // Uses mSelectedAction as a row index, which holds because rows 0 to 5 are added in
            // screen-id order.
            mAdapter.setSelectedIndex(mSelectedAction);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Remembers the calling fragment, then opens a picker for any image type. The chosen URI comes
     * back through onActivityResult under PICK_PHOTO_CODE.
     */
    public void requestPhotoPicker(UserProfileFragment fragment) {
        Log.v(LOGTAG, "User trying to choose alternative image for profile pic");
        mPhotoPickRequester = fragment;
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType(IMAGE_TYPE);
        startActivityForResult(photoPickerIntent, PICK_PHOTO_CODE);
    }

    /**
     * Builds a broadcast intent with the advert action from resources, limited to this package,
     * with request code 0. AlarmManager.cancel removes any alarm whose intent matches this one by
     * Intent.filterEquals. The stored app_update_time entry is then removed as well.
     */
    private void clearAdvertAlarms() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(getResources().getString(R.string.advert_pending_intent));
        i.setPackage(getPackageName());
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
        am.cancel(pIntent);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor ed = pref.edit();
        ed.remove(getResources().getString(R.string.app_update_time));
        ed.apply();
    }

    /**
     * Public hook that returns to the dashboard once places setup is done.
     */
    public void onPlacesSetupDone() {
        onActionSelected(DASHBOARD);
    }

    /**
     * Makes the screen match the application's panic state and is safe to call repeatedly. In
     * panic mode it swaps in the panic screen and locks the drawer, but only if that screen is not
     * already shown. Outside panic mode it replaces the panic screen with the dashboard, if
     * needed, and always unlocks the drawer. Example: on PLACES (3) when panic starts,
     * mSelectedAction becomes 6. When panic ends it becomes DASHBOARD (1). The drawer highlight is
     * not updated here.
     */
    private void updateUI() {
        Log.v(LOGTAG, "current fragment number - " + mSelectedAction);

        BodyguardApp app = (BodyguardApp) getApplicationContext();
        if (app.isInPanicMode()) {

            Log.v(LOGTAG, "app in panic mode");

            if (mSelectedAction != IN_PANIC_MODE) {
                InPanicModeFragment frag = new InPanicModeFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment, frag).commit();
                mSelectedAction = IN_PANIC_MODE;
                disableDrawer();
            }
        } else {

            Log.v(LOGTAG, "app not in panic mode");

            if (mSelectedAction == IN_PANIC_MODE) {
                DashboardFragment frag = new DashboardFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment, frag).commit();
                mSelectedAction = DASHBOARD;
            }
            enableDrawer();
        }
    }

    /**
     * Hides the up indicator, shows the emergency icon and locks the drawer closed, so a swipe
     * cannot open it. The home button is blocked separately by the panic check in
     * onOptionsItemSelected.
     */
    private void disableDrawer() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setIcon(R.drawable.ic_actionbar_bodyguard_emergency);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Reverses disableDrawer. It restores the launcher icon, the home and up affordances and the
     * home button, and unlocks the drawer so it opens again by swipe or the home button.
     */
    private void enableDrawer() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setIcon(R.drawable.ic_launcher_bodyguard);
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setHomeButtonEnabled(true);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
