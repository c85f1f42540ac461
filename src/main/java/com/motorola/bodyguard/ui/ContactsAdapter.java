/*
 * Binds a list of contacts to rows with a name, a number, a photo and a checkbox. Checked state
 * lives in a separate selections list that must match the contacts list by index and length. Each
 * checkbox click writes that state back to the list and reports it to the host.
 */
package com.motorola.bodyguard.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.ContactsAdapterHost;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {

	private static final String LOGTAG = ContactsAdapter.class.getSimpleName();
	private final ContactsAdapterHost mHost;
	private final List<AlertContact> mContacts;
	// Layout Inflater
	private final LayoutInflater mLayoutInflater;
	private final List<Boolean> mSelections;

	// Constructor
	public ContactsAdapter(Context context, ContactsAdapterHost host,
			List<AlertContact> contactList, List<Boolean> selections) {
		mHost = host;
		mContacts = contactList;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelections = selections;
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
		// The row id is just its position, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Recycled rows keep the ViewHolder set in createView; only new rows are inflated.
			convertView = createView();
		}
		AlertContact contact = mContacts.get(position);

		final ViewHolder vh = (ViewHolder) convertView.getTag();
		vh.name.setText(contact.getName());
		vh.number.setText(contact.getNumber());
		String photoUri = contact.getPhotoUri();
		// An empty or null photo URI shows the default avatar, so a recycled row never keeps the
		// previous contact's picture.
		if (!TextUtils.isEmpty(photoUri)) {
			vh.pic.setImageURI(Uri.parse(photoUri));
		} else {
			vh.pic.setImageResource(R.drawable.ic_avatar_list);
		}
		vh.check.setChecked(mSelections.get(position));
		// The listener is replaced on every bind, so a recycled checkbox reports this row's
		// position and not the one it showed before.
		vh.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The local list is updated first so a later rebind shows the same state that the
				// host was told.
				mSelections.set(position, vh.check.isChecked());
				mHost.setSelection(position, vh.check.isChecked());
			}
		});

		return convertView;
	}

	private View createView() {
		// Inflated with no parent, so the layout parameters of the item's root are not applied.
		View v = mLayoutInflater.inflate(R.layout.contact_item,
                                                                null);
		ViewHolder vh = new ViewHolder();
		vh.name = (TextView) v.findViewById(R.id.name);
		vh.number = (TextView) v.findViewById(R.id.number);
		vh.pic = (ImageView) v.findViewById(R.id.pic);
		vh.check = (CheckBox) v.findViewById(R.id.check_box);
		v.setTag(vh);
		return v;
	}

	private static class ViewHolder {
		TextView name;
		TextView number;
		ImageView pic;
		CheckBox check;
	}
}
