/*
 * Binds places to list rows and adds one more row after them. With n places, positions 0 to n-1
 * are TYPE_PLACE rows built from places_item, and position n is the TYPE_ADD row from
 * places_placeholder. getItemViewType draws that line and getView branches on it, so the ListView
 * only recycles a row into a position of the same type. An empty list still shows one row, the add
 * row.
 */
package com.motorola.bodyguard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.Place;

import java.util.List;

/**
 * Shows one row per place plus a trailing "add" row, which hosts treat as "create a new place".
 * The list is the host's own, so the host's changes show after notifyDataSetChanged. A disabled
 * place is shown greyed.
 */
public class PlacesAdapter extends BaseAdapter {

    private static final int TYPE_PLACE = 0;
    private static final int TYPE_ADD = 1;

    /**
     * This is the alpha for a disabled place's whole row. Enabled rows are set back to 1.0, so a
     * recycled row does not stay faded.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    private final List<Place> mPlaces;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView address;
    }

    public PlacesAdapter(Context context, List<Place> places) {
        mContext = context;
        mPlaces = places;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The extra row is the "add" placeholder.
        return mPlaces.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The "add" row has no item.
        return position < mPlaces.size() ? mPlaces.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so with three places the add row's id is 3.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two TYPE_ constants, 0 and 1, since the ListView's recycler expects
        // view types from 0 to count minus 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mPlaces.size() ? TYPE_PLACE : TYPE_ADD;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_ADD) {
            // The placeholder text never changes, so it is set only when the row is first
            // inflated, and a recycled add row is returned as it is.
            if (row == null) {
                row = mLayoutInflater.inflate(R.layout.places_placeholder, parent, false);
                TextView text = (TextView) row.findViewById(R.id.text);
                text.setText(mContext.getString(R.string.place_list_add));
            }
            return row;
        }

        if (row == null) {
            row = mLayoutInflater.inflate(R.layout.places_item, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.icon = (ImageView) row.findViewById(R.id.icon);
            vh.name = (TextView) row.findViewById(R.id.name);
            vh.address = (TextView) row.findViewById(R.id.address);
            row.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) row.getTag();
        Place place = mPlaces.get(position);
        // The icon and name come from the place's type, so two places of the same type show the
        // same name and differ only by address.
        vh.icon.setImageResource(place.getType().getIconResId());
        vh.name.setText(place.getType().getNameResId());
        vh.address.setText(place.getAddress());
        row.setAlpha(place.isEnabled() ? 1.0f : DISABLED_ALPHA);

        return row;
    }
}
