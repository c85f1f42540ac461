package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.bodyguard.R;

/**
 * Contact suggestions for a search box, one row per phone number. The cursor must use
 * SetupContactsFragment.CONTACTS_PROJECTION, so the item id is the phone row's _id, which the
 * hosts' click handlers look up.
 */
public class ContactsSuggestionsAdapter extends CursorAdapter {

    private final LayoutInflater mLayoutInflater;

    private static class ViewHolder {
        TextView name;
        TextView number;
        ImageView pic;
    }

    /**
     * Flags 0 registers no content observer, since the hosts build this adapter on the
     * background looper and filtering replaces the cursor anyway.
     */
    public ContactsSuggestionsAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor, 0);
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mLayoutInflater.inflate(R.layout.contact_suggestion_item, parent, false);
        ViewHolder vh = new ViewHolder();
        vh.name = (TextView) v.findViewById(R.id.name);
        vh.number = (TextView) v.findViewById(R.id.number);
        vh.pic = (ImageView) v.findViewById(R.id.pic);
        v.setTag(vh);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder vh = (ViewHolder) view.getTag();
        vh.name.setText(cursor.getString(SetupContactsFragment.INDEX_NAME));
        vh.number.setText(cursor.getString(SetupContactsFragment.INDEX_NUMBER));
        String photoUri = cursor.getString(SetupContactsFragment.INDEX_PHOTO);
        // Contacts without a photo get the default avatar.
        if (!TextUtils.isEmpty(photoUri)) {
            vh.pic.setImageURI(Uri.parse(photoUri));
        } else {
            vh.pic.setImageResource(R.drawable.ic_avatar_list);
        }
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.getString(SetupContactsFragment.INDEX_NAME);
    }
}
