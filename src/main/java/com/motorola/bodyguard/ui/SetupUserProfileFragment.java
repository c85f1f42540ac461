/*
 * Collects the setup profile: a name, a phone number and an optional photo. onCreateView reads any
 * saved values on the BackgroundLooper thread and hands them in a UserInfo message to mUiHandler,
 * which fills the views. Tapping the photo asks SetupActivity to open a picker, and setNewPhoto
 * takes the picked URI and decodes a preview in the background the same way. onPositiveAction
 * writes name and phone to the default SharedPreferences and saves a full decode of the picked
 * image to a private file, which the next load reads back. LayoutObserver hides the title and
 * description while the root view is much shorter than its window, and is attached between onStart
 * and onStop.
 */
package com.motorola.bodyguard.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.SetupActivity;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.io.File;

/**
 * The user profile creation screen.
 * The user can enter ICE info, such as, name and phone number to contact.
 * A profile picture is optional
 */
public class SetupUserProfileFragment extends SetupFragment {

    private static final String LOGTAG = SetupUserProfileFragment.class.getSimpleName();

    private ImageView mProfilePic;
    private EditText mName;
    private EditText mPhone;

    private TextView mTitle;
    private TextView mDesc;

    /**
     * Null until setNewPhoto runs; both the preview decode and the save in onPositiveAction read
     * it on the background thread when they execute.
     */
    private Uri mProfilePicUri;

    /**
     * Carries loaded values from the background thread to mUiHandler; an empty or null field means
     * the matching view is left as it is.
     */
    private static class UserInfo {
        public String name;
        public String phone;
        public Bitmap profileBmp;
    }

    private static final int USER_INFO_QUERY_DONE = 1;
    private static final int PHOTO_UPDATE_DONE = 2;
    /**
     * Size hint passed to Utils.decodeUri for the on-screen preview; the save in onPositiveAction
     * passes 0 instead.
     */
    private static final float PROFILE_PIC_VIEW_SIZE = 128;

    private LayoutObserver mLayoutObserver;

    /**
     * Handler for the UI thread.
     * All messages are processed in the main thread
     */
    private final Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both message kinds share one path: only non-empty fields are applied, so a
            // photo-only update keeps whatever the user has typed.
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
                // Any other what value is a programming error and throws.
                throw new IllegalArgumentException("Unknown message received");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");
        View rootView = inflater.inflate(R.layout.fragment_setup_user_profile,
                container, false);

        // Registered here and again in onStart; the mRegistered flag makes the second call a
        // no-op. The title and description views it hides are assigned below, before any layout
        // pass can call back.
        mLayoutObserver = new LayoutObserver(getActivity(), rootView);
        mLayoutObserver.registerObservers();

        mTitle = (TextView) rootView.findViewById(R.id.setup_title);
        mDesc = (TextView) rootView.findViewById(R.id.setup_desc);
        mProfilePic = (ImageView) rootView.findViewById(R.id.image);
        mProfilePic.setOnClickListener(mPhotoClickListener);
        mName = (EditText) rootView.findViewById(R.id.name);
        mPhone = (EditText) rootView.findViewById(R.id.phone);

        // Resources are fetched here on the UI thread and captured, because Fragment.getResources
        // throws once the fragment is detached, and the runnable may run later.
        final Resources res = getResources();

        // Query user info from preferences and photo from a local file and
        // update the UI
        Handler backgroundHandler = new Handler(BackgroundLooper.getInstance());
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable can run after the fragment is detached; getActivity is then null
                // and no message is sent.
                SetupActivity hostActivity = (SetupActivity) getActivity();

                if (hostActivity != null) {
                    Context context = hostActivity.getApplicationContext();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

                    // A stored name key marks a saved profile, since onPositiveAction always
                    // writes name and phone together. With no key the message still goes out
                    // carrying only nulls, so nothing in the views changes.
                    boolean isPresent = pref.contains(res.getString(R.string.profile_name));

                    UserInfo userInfo = new UserInfo();
                    if (isPresent) {
                        userInfo.name = pref.getString(res.getString(R.string.profile_name),
                                null);

                        userInfo.phone = pref.getString(res.getString(R.string.profile_phone),
                                null);

                        final String profilePicFile =
                            res.getString(R.string.profile_pic_file);
                        final Uri imageUri = Uri.fromFile(
                                new File(hostActivity.getFilesDir(), profilePicFile));
                        // Reads the photo file written by onPositiveAction; when decodeUri returns
                        // null the bundled avatar is shown instead.
                        Bitmap image = Utils.decodeUri(hostActivity, imageUri,
                                PROFILE_PIC_VIEW_SIZE);
                        if (image != null) {
                            userInfo.profileBmp = image;
                        } else {
                            Bitmap defaultImage = BitmapFactory.decodeResource(res,
                                    R.drawable.ic_profile_avatar);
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
        // Re-adds the listener that onStop removed; on the first start it is already registered
        // from onCreateView.
        mLayoutObserver.registerObservers();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLayoutObserver.unregisterObservers();
    }

    /**
     * OnClick listener for the profile photo click on the UI.
     * The listener will open an activity for the user to pick his photo.
     */
    private final View.OnClickListener mPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Casts to SetupActivity, so this fragment works only under that host.
            SetupActivity activity = (SetupActivity) getActivity();
            activity.requestPhotoPicker(SetupUserProfileFragment.this);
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
        // The runnable reads mProfilePicUri when it runs, not when posted, so if two photos are
        // picked in quick succession both decodes may use the later URI.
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
     * Save the user's details to the preferences
     */
    @Override
    public void onPositiveAction() {
        Log.v(LOGTAG, "Saving user info");

        SetupActivity hostActivity = (SetupActivity) getActivity();

        final Context context = hostActivity.getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = pref.edit();

        // Save user profile information
        ed.putString(getResources().getString(R.string.profile_name), mName.getText().toString());
        ed.putString(getResources().getString(R.string.profile_phone), mPhone.getText().toString());
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following load already sees the new values.
        ed.apply();

        // Save the profile photo to a local file
        final String fileName = getResources().getString(R.string.profile_pic_file);

        Handler backgroundHandler = new Handler(BackgroundLooper.getInstance());
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Decodes with size 0, unlike the preview, and writes the result under the same
                // file name that the loader in onCreateView reads.
                Bitmap fullBmp = Utils.decodeUri(context, mProfilePicUri, 0);
                Utils.saveImageLocally(context, fullBmp, fileName);
            }
        });
    }

    /**
     * Declining leaves any stored profile untouched.
     */
    @Override
    public void onNegativeAction() {
    }

    /**
     * Treats a large gap between the window's root view height and this fragment's root height as
     * the soft keyboard being shown, and hides the heading text to make room.
     */
    private class LayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Display height in pixels, read once at construction; the threshold below is a third of
         * it.
         */
        private final int mAppHeight;

        private int mCurrentHeight;
        private final View mRoot;
        /**
         * Guards against adding the listener twice or removing one that is not attached.
         */
        private boolean mRegistered = false;

        public LayoutObserver(Context context, View root) {
            mRoot = root;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point appSize = new Point();
            wm.getDefaultDisplay().getSize(appSize);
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

            // Acts only when the height changes; mCurrentHeight starts at 0, so the first non-zero
            // height always goes through the check.
            if (mCurrentHeight != newHeight) {
                mCurrentHeight = newHeight;

                int rootViewHeight = mRoot.getRootView().getHeight();
                // Example: with a display of 1920, a window of 1776 and a fragment root of 700,
                // the difference is 1076, above 1920/3 = 640, so the title and description are
                // hidden; with the fragment root at 1500 the difference is 276 and they are shown.
                int heightDifference = rootViewHeight - newHeight;

                // Determine when keyboard on is
                if (heightDifference > (mAppHeight / 3)) {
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
