/*
 * Binds alert contacts to list rows. getView inflates emergency_contact_item only when the
 * ListView offers no recycled row, and caches the row's three child views in a ViewHolder tag. It
 * then fills the name, number and photo from the contact at that position. Item ids are the
 * positions themselves, so an id follows the row and not the contact when the host reorders its
 * list.
 */
package com.motorola.bodyguard.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AlertContact;

import java.util.List;

/**
 * One row per alert contact. The list is the host's own, so row i is always contacts.get(i) and
 * the host's changes show after notifyDataSetChanged.
 */
public class EmergencyContactAdapter extends BaseAdapter {

    private final List<AlertContact> mContacts;
    private final LayoutInflater mLayoutInflater;

    private static class ViewHolder {
        TextView name;
        TextView number;
        ImageView pic;
    }

    /**
     * The host's list is kept as given, and the context serves only to get the inflater.
     */
    public EmergencyContactAdapter(List<AlertContact> contacts, Context context) {
        mContacts = contacts;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row already carries its ViewHolder from an earlier inflate, so the
        // findViewById lookups run once per row view and not once per bind.
        if (row == null) {
            row = mLayoutInflater.inflate(R.layout.emergency_contact_item, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.name = (TextView) row.findViewById(R.id.name);
            vh.number = (TextView) row.findViewById(R.id.number);
            vh.pic = (ImageView) row.findViewById(R.id.pic);
            row.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) row.getTag();
        AlertContact contact = mContacts.get(position);
        vh.name.setText(contact.getName());
        vh.number.setText(contact.getNumber());
        // Both branches set the image, so a recycled row never keeps the previous contact's photo.
        String photoUri = contact.getPhotoUri();
        // A contact without a photo gets the default avatar.
        if (!TextUtils.isEmpty(photoUri)) {
            vh.pic.setImageURI(Uri.parse(photoUri));
        } else {
            vh.pic.setImageResource(R.drawable.ic_avatar_list);
        }

        return row;
    }
}
