/*
 * Shows the shared contact list in a ListView, with one extra last row that reads as an add entry.
 * Contact rows show a name, a photo and a location-sharing icon. Each row's options button opens a
 * popup to delete the contact or toggle location sharing, and both actions call back into
 * ContactsAdapterHost. Delete first asks for consent in a dialog. The toggle needs places setup to
 * be marked complete in preferences; otherwise a dialog offers to start places setup. The context
 * must be an Activity, because the dialogs and the setup flow are launched from it.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.ContactsAdapterHost;
import com.motorola.bodyguard.app.DashboardActivity;
import com.motorola.bodyguard.app.PlacesSetupActivity;

import java.util.List;

public class PeopleListAdapter extends BaseAdapter {

    private final List<AlertContact> mContacts;
    private final ContactsAdapterHost mHost;
    private final LayoutInflater mLayoutInflater;
    /**
     * Cast to Activity when showing dialogs and starting the places setup flow.
     */
    private final Context mContext;

    /**
     * Only contact rows are tagged with this holder. The add row has no tag, and getView uses that
     * to tell the two kinds of row apart.
     */
    private static class ViewHolder {
        TextView name;
        ImageView pic;
        ImageView loc_status;
        ImageView options;
    }

    public PeopleListAdapter(Context context, ContactsAdapterHost host, List<AlertContact> contactList) {
        mContext = context;
        mContacts = contactList;
        mHost = host;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The extra row at position mContacts.size() is the add entry.
        return mContacts.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever a contact is inserted at the top.
        return position;
    }

    @Override
    public View getView(final int position, View row, final ViewGroup parent) {

        // A recycled row is kept only if it is a tagged contact row and the position is not the
        // add row. For example, with 3 contacts, position 3 always gets a new add row, and a
        // recycled add row offered for position 0 has no tag and is replaced.
        if ((row == null) || (row.getTag() == null) || (position == mContacts.size())) {
            row = createView(position);
        }

        if (position < mContacts.size()) {
            final ViewHolder vh = (ViewHolder)row.getTag();

            AlertContact contact = mContacts.get(position);

            String name = contact.getName();
            if (name != null) {
                vh.name.setText(name);
            } else {
                vh.name.setText("Unknown!");
            }
            String photoUri = contact.getPhotoUri();
            if (!TextUtils.isEmpty(photoUri)) {
                vh.pic.setImageURI(Uri.parse(photoUri));
            } else {
                vh.pic.setImageResource(R.drawable.ic_avatar_list);
            }

            if (mContacts.get(position).isLocationShared()) {
                vh.loc_status.setImageResource(R.drawable.ic_people_location_shared_on);
            } else {
                vh.loc_status.setImageResource(R.drawable.ic_people_location_shared_off);
            }

            // The listener is set again on every bind, so a recycled row's button acts on the
            // position captured at this bind.
            vh.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(mContext, vh.options);
                    popupMenu.getMenuInflater().inflate(R.menu.people_options, popupMenu.getMenu());

                    MenuItem menuItem = popupMenu.getMenu().findItem(R.id.location_option);

                    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

                    if (menuItem != null) {
                        // The menu reads "unshare" only when the contact shares location and
                        // places setup is complete; otherwise it reads "share". This matches the
                        // rule that toggling needs setup.
                        menuItem.setTitle(mContacts.get(position).isLocationShared()
                                && pref.getBoolean(mContext.getString(R.string.places_setup_complete), false) ? R.string.unshare_my_loc
                                : R.string.share_my_loc);
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(
                                MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.delete_contact:
                                    showDeleteConsentDialog(position);
                                    break;

                                case R.id.location_option:
                                    boolean loc_setup_done = pref.getBoolean(
                                                    mContext.getString(R.string.places_setup_complete),
                                                    false);

                                    if (!loc_setup_done) {
                                        showLocationSetupDialog();
                                    } else {
                                        AlertContact c = mContacts.get(position);
                                        // The icon is flipped from the current state before
                                        // setSelection changes that state. The new value passed
                                        // below is also worked out before the call.
                                        if (c.isLocationShared()) {
                                            vh.loc_status.setImageResource(R.drawable.ic_people_location_shared_off);
                                        } else {
                                            vh.loc_status.setImageResource(R.drawable.ic_people_location_shared_on);
                                        }

                                        mHost.setSelection(position, !c.isLocationShared());
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Returning true marks the click as handled for every item, including
                            // unknown ids.
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }

        return row;
    }

    /**
     * Picks the layout by position. Contact rows get a tagged holder, and the add row gets the
     * placeholder layout with its label.
     */
    private View createView(int position) {
        View v;
        if (position < mContacts.size()) {
            v = mLayoutInflater.inflate(R.layout.people_list_item, null);
            ViewHolder vh = new ViewHolder();
            vh.name = (TextView)v.findViewById(R.id.cname);
            vh.pic = (ImageView)v.findViewById(R.id.pic);
            vh.loc_status = (ImageView)v.findViewById(R.id.loc_icon);
            vh.options = (ImageView)v.findViewById(R.id.options);
            v.setTag(vh);
        } else {
            v = mLayoutInflater.inflate(R.layout.places_placeholder, null);
            TextView title = (TextView)v.findViewById(R.id.text);
            title.setText(mContext.getString(R.string.people_list_add));
        }
        return v;
    }

    private void showLocationSetupDialog() {
        Activity hostactivity = (Activity) mContext;
        final BodyguardDialog dialogFragment = BodyguardDialog.getInstance(
                R.string.setup_places_title_2, R.string.setup_places_header_3,
                R.string.setup_get_started, R.string.may_be_later);
        dialogFragment.setPositiveClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Take to places setup flow
                Intent intent = new Intent(mContext,
                        PlacesSetupActivity.class);
                ((Activity) mContext).startActivityForResult(intent, DashboardActivity.PLACES_SETUP_REQUEST);
                // The places setup result goes to the host activity's onActivityResult under
                // PLACES_SETUP_REQUEST, not to this adapter.
                dialogFragment.dismiss();
            }
        });
        dialogFragment.show(hostactivity.getFragmentManager(), "Places Setup");
    }

    private void showDeleteConsentDialog(final int position) {
        Activity hostactivity = (Activity) mContext;
        final BodyguardDialog dialogFragment = BodyguardDialog
                .getInstance(R.string.delete_profile_diag_title,
                        R.string.delete_profile_diag_body, android.R.string.ok,
                        android.R.string.cancel);
        dialogFragment.setPositiveClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the position captured when the menu was bound. The contact is removed only
                // when the positive button is pressed.
                mHost.removeContact(position);
                dialogFragment.dismiss();
            }
        });
        dialogFragment.show(hostactivity.getFragmentManager(),
                "Delete Person");
    }
}
