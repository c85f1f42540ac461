/*
 * Supplies the place-type spinner with one entry per PlaceType; the closed spinner uses the layout
 * given to the constructor, while each drop-down row is built from location_spinner_item with the
 * type's name and icon.
 */
package com.motorola.bodyguard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.PlaceType;

public class LocationSpinnerAdapter extends ArrayAdapter<PlaceType> {
    private final Context mContext;

    public LocationSpinnerAdapter(Context context, int layoutId, PlaceType[] locTypes) {
        super(context, layoutId, locTypes);
        this.mContext = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.location_spinner_item,
                    parent, false);
        }
        PlaceType item = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(item.getNameResId());
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(item.getIconResId());

        return view;
    }
}
