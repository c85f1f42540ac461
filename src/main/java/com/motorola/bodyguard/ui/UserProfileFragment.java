/*
 * Shows and edits the saved profile from the dashboard: name, phone and an optional photo.
 * onCreateView loads saved values on the BackgroundLooper thread and posts them in a UserInfo
 * message to mUiHandler. The photo tap asks DashboardActivity for a picker, and setNewPhoto
 * decodes the picked URI for a preview. Edits are saved in onStop each time the fragment stops
 * while attached, not on a button press. The fragment also retitles the host's action bar and
 * hides its switch, and its LayoutObserver hides only the description while the keyboard takes
 * space.
 */
package com.motorola.bodyguard.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.DashboardActivity;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.io.File;

/**
 * Fragment for showing and editing user profile details
 */
public class UserProfileFragment extends Fragment {

    private static final String LOGTAG = UserProfileFragment.class.getSimpleName();

    private static final int USER_INFO_QUERY_DONE = 1;
    private static final int PHOTO_UPDATE_DONE = 2;
    /**
     * Target size for the preview decode; the save in onStop passes 0.
     */
    private static final float PROFILE_PIC_VIEW_SIZE = 128;

    private ImageView mProfilePic;
    private EditText mName;
    private EditText mPhone;
    /**
     * Null until setNewPhoto runs; the background save in onStop and the preview decode both read
     * it when they execute.
     */
    private Uri mProfilePicUri;
    private TextView mDesc;

    private LayoutObserver mLayoutObserver;

    /**
     * Passes loaded values to mUiHandler; an empty or null field leaves its view unchanged.
     */
    private static class UserInfo {
        public String name;
        public String phone;
        public Bitmap profileBmp;
    }

    /**
     * Handler for the UI thread.
     * All callbacks are processed in the main thread
     */
    private final Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both message kinds are handled alike, applying only fields that are set, so a photo
            // update does not clear typed text.
            switch (msg.what) {
            case USER_INFO_QUERY_DONE:
            case PHOTO_UPDATE_DONE:
                UserInfo userInfo = (UserInfo) msg.obj;
                if (!TextUtils.isEmpty(userInfo.name)) {
                    mName.setText(userInfo.name);
                }
                if (!TextUtils.isEmpty(userInfo.phone)) {
                    mPhone.setText(userInfo.phone);
                }
                if (userInfo.profileBmp != null) {
                    mProfilePic.setImageBitmap(userInfo.profileBmp);
                }
                break;

            default:
                // Unknown what codes throw.
                throw new IllegalArgumentException("Unknown message received");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // Set the title bar title and set the 'bodyguard active' switch invisible
        ActionBar actionBar = getActivity().getActionBar();
        // Relies on the host's action bar having a custom view with title and switch_button
        // children.
        TextView actionBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        actionBarTitle.setText(R.string.user_profile_actionbar_title);
        Switch actionbarSwitch = (Switch) actionBar.getCustomView().findViewById(R.id.switch_button);
        // INVISIBLE keeps the switch's space in the action bar, so the title does not shift.
        actionbarSwitch.setVisibility(View.INVISIBLE);

        mLayoutObserver = new LayoutObserver(getActivity(), rootView);
        // Registered here and again in onStart; the mRegistered flag makes the repeat a no-op.
        mLayoutObserver.registerObservers();

        mDesc = (TextView) rootView.findViewById(R.id.setup_desc);
        mProfilePic = (ImageView) rootView.findViewById(R.id.image);
        mProfilePic.setOnClickListener(mPhotoClickListener);
        mName = (EditText) rootView.findViewById(R.id.name);
        mPhone = (EditText) rootView.findViewById(R.id.phone);

        // Query user info from preferences and photo from a local file and
        // update the UI
        Handler backgroundHandler = new Handler(BackgroundLooper.getInstance());
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // May run after detach; getActivity is then null and no message is posted, and the
                // getResources calls below are reached only after this check.
                DashboardActivity hostActivity = (DashboardActivity) getActivity();

                if (hostActivity != null) {
                    Context context = hostActivity.getApplicationContext();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

                    // A stored name marks a saved profile, since onStop writes name and phone
                    // together; with none, the message carries only nulls and the views stay as
                    // they are.
                    boolean isPresent = pref.contains(
                            getResources().getString(R.string.profile_name));

                    UserInfo userInfo = new UserInfo();
                    if (isPresent) {
                        userInfo.name = pref.getString(
                                getResources().getString(R.string.profile_name), null);

                        userInfo.phone = pref.getString(
                                getResources().getString(R.string.profile_phone), null);

                        final String profilePicFile =
                            hostActivity.getResources().getString(R.string.profile_pic_file);
                        final Uri imageUri = Uri.fromFile(
                                new File(hostActivity.getFilesDir(), profilePicFile));
                        // Reads the file written by the save in onStop; if decodeUri returns null
                        // the bundled avatar is used.
                        Bitmap image = Utils.decodeUri(hostActivity, imageUri,
                                PROFILE_PIC_VIEW_SIZE);
                        if (image != null) {
                            userInfo.profileBmp = image;
                        } else {
                            Bitmap defaultImage = BitmapFactory.decodeResource(
                                    hostActivity.getResources(), R.drawable.ic_profile_avatar);
                            userInfo.profileBmp = defaultImage;
                        }
                    }
                    // Send message with query information
                    Message msg = new Message();
                    msg.obj = userInfo;
                    msg.what = USER_INFO_QUERY_DONE;
                    mUiHandler.sendMessage(msg);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the listener removed in onStop; on the first start it is already in place from
        // onCreateView.
        mLayoutObserver.registerObservers();
    }

    /**
     * Save the user's details to the preferences when the fragment
     * is not shown to the user
     */
    @Override
    public void onStop() {
        super.onStop();
        mLayoutObserver.unregisterObservers();

        Log.v(LOGTAG, "Saving user info");

        DashboardActivity hostActivity = (DashboardActivity) getActivity();

        // When detached there is no context to save through, so neither the preferences nor the
        // photo are written.
        if (hostActivity != null) {
            final Context context = hostActivity.getApplicationContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = pref.edit();

            // Save user profile information
            ed.putString(getResources().getString(R.string.profile_name),
                    mName.getText().toString());
            ed.putString(getResources().getString(R.string.profile_phone),
                    mPhone.getText().toString());
            // apply updates the in-memory preferences at once and writes to disk asynchronously,
            // so the next load sees the new values.
            ed.apply();

            // Save the profile photo to a local file
            final String fileName = getResources().getString(R.string.profile_pic_file);

            Handler backgroundHandler = new Handler(BackgroundLooper.getInstance());
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Full decode (size 0) of the picked URI, written under the file name the
                    // loader in onCreateView reads; this runs on every stop while attached.
                    Bitmap fullBmp = Utils.decodeUri(context, mProfilePicUri, 0);
                    Utils.saveImageLocally(context, fullBmp, fileName);
                }
            });

        }
    }

    /**
     * OnClick listener for the profile photo click on the UI.
     * The listener will open an activity for the user to pick his photo.
     */
    private final View.OnClickListener mPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast ties this fragment to a DashboardActivity host.
            DashboardActivity activity = (DashboardActivity) getActivity();
            activity.requestPhotoPicker(UserProfileFragment.this);
        }
    };

    /**
     * New user photo was selected
     */
    public void setNewPhoto(Uri photoUri) {

        // Save the new profile picture URI, and update the UI
        mProfilePicUri = photoUri;

        // Taken on the UI thread: the fragment may be detached by the time the decode runs.
        final Context context = mProfilePic.getContext();
        // The runnable reads mProfilePicUri when it runs, so after a quick second pick both
        // pending decodes use the later URI.
        Handler backgroundHandler = new Handler(BackgroundLooper.getInstance());
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = new UserInfo();
                // Name and phone stay null, so the message leaves the fields as the user has typed
                // them meanwhile; only the bitmap changes.
                userInfo.profileBmp = Utils.decodeUri(context,
                        mProfilePicUri, PROFILE_PIC_VIEW_SIZE);

                // Send message with query information
                Message msg = new Message();
                msg.obj = userInfo;
                msg.what = PHOTO_UPDATE_DONE;
                mUiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Treats a large gap between the window's root height and this fragment's root height as the
     * soft keyboard being up, and hides the description to make room.
     */
    private class LayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {
        private final int mAppHeight;

        private int mCurrentHeight;
        private final View mRoot;
        /**
         * Prevents adding the listener twice or removing one that is not attached.
         */
        private boolean mRegistered = false;

        public LayoutObserver(Context context, View root) {
            mRoot = root;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point appSize = new Point();
            wm.getDefaultDisplay().getSize(appSize);
            // Display height in pixels, read once when the observer is built; the threshold below
            // is a third of it.
            mAppHeight = appSize.y;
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
            int newHeight = mRoot.getHeight();

            // Only height changes are handled; mCurrentHeight starts at 0, so the first non-zero
            // height is always checked.
            if (mCurrentHeight != newHeight) {
                mCurrentHeight = newHeight;

                int rootViewHeight = mRoot.getRootView().getHeight();
                // Example: with a display of 1920, a window root of 1776 and a fragment root of
                // 700, the gap is 1076, above 640, so the description is hidden; with the fragment
                // root at 1500 the gap is 276 and the description is shown.
                int heightDifference = rootViewHeight - newHeight;

                // Determine when keyboard on is
                if (heightDifference > (mAppHeight / 3)) {
                    mDesc.setVisibility(View.GONE);
                } else {
                    mDesc.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
