/*
 * Supplies the navigation drawer rows from the DrawerActionItem entries held by the ArrayAdapter.
 * Position 0 is a profile header built from the stored name and a profile picture file. Every
 * other position shows its item's text and icon, with a divider on one fixed row and bold text
 * plus a selected icon on the row set by setSelectedIndex.
 */
package com.motorola.bodyguard.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.DashboardActivity;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.io.File;

public class DrawerAdapter extends ArrayAdapter<DrawerActionItem> {

    private static final String LOGTAG = DrawerAdapter.class.getSimpleName();

    private final DashboardActivity mActivity;

    /**
     * Only the row at this position makes its divider visible.
     */
    private static final int DIVIDER_POSITION = 3;

    /**
     * Passed to Utils.decodeUri as the size when loading the profile picture.
     */
    private static final int PROFILE_PIC_SIZE = 64;

    /**
     * Defaults to 0, the header row, which never gets selected styling, so no item looks selected
     * until this is set.
     */
    private int mSelectedIndex;

    public DrawerAdapter(DashboardActivity activity) {
        super(activity, 0);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // convertView is never reused, so each call inflates a fresh row. This also keeps the
        // header and item layouts from being mixed, since the adapter declares no view types.
        final LayoutInflater inflater = mActivity.getLayoutInflater();
        if (position == 0) {
            v = inflater.inflate(R.layout.drawer_user_profile, parent, false);

            TextView title = (TextView) v.findViewById(R.id.text);
            ImageView icon = (ImageView) v.findViewById(R.id.icon);

            //Load user name
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
                    (mActivity);
            String name = pref.getString( mActivity.getResources().getString(R.string.profile_name),
                    null);
            // An empty or missing name shows the unknown label.
            if (!TextUtils.isEmpty(name)) {
                title.setText(name);
            } else {
                title.setText(R.string.unknown);
                Log.e(LOGTAG, "Setting user name as unknown");
            }

            //Load user picture
            String profilePicFile = mActivity.getResources().getString(R.string.profile_pic_file);
            // The picture file lives in app-private storage under a name from a string resource;
            // when decoding returns null, the default avatar is shown instead.
            Uri uri = Uri.fromFile(new File(mActivity.getFilesDir(), profilePicFile));
            Bitmap b = Utils.decodeUri(mActivity, uri, PROFILE_PIC_SIZE);
            if (null != b) {
                icon.setImageBitmap(b);
            } else {
                icon.setImageResource(R.drawable.ic_avatar_list);
            }

        } else {
            v = inflater.inflate(R.layout.drawer_item, parent, false);
            TextView title = (TextView) v.findViewById(R.id.text);
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            View divider = v.findViewById(R.id.drawer_divider);

            if (position == DIVIDER_POSITION) {
                divider.setVisibility(View.VISIBLE);
            }

            // The item index matches the row position, so the item at index 0 sits under the
            // header and is never drawn.
            DrawerActionItem item = getItem(position);
            title.setText(item.getStringRes());
            icon.setImageResource(item.getIconRes());

            if (position == mSelectedIndex) {
                title.setTextAppearance(getContext(), R.style.DrawerItemBoldText);
                icon.setImageResource(item.getSelectRes());
            }
        }
        return v;
    }

    /**
     * Does not redraw the list; the caller must refresh it for the new selection to appear.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }
}
