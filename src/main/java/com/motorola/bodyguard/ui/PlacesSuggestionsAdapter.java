package com.motorola.bodyguard.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestions for an AutoCompleteTextView. The typed text is geocoded on the filter's
 * worker thread, and the results are sorted nearest first when a last known location exists.
 * getSuggestionList() is exactly the rows shown, in order, so hosts can index it by the clicked
 * position.
 */
public class PlacesSuggestionsAdapter extends BaseAdapter implements Filterable {

    private static final String LOGTAG = PlacesSuggestionsAdapter.class.getSimpleName();

    private static final int MAX_SUGGESTIONS = 5;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    /**
     * Replaced only on the UI thread, in publishResults, right before the adapter is notified.
     */
    private List<Address> mSuggestions = new ArrayList<Address>();

    private static class ViewHolder {
        TextView line1;
        TextView line2;
    }

    public PlacesSuggestionsAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<Address> getSuggestionList() {
        return mSuggestions;
    }

    @Override
    public int getCount() {
        return mSuggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return mSuggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = mLayoutInflater.inflate(R.layout.places_suggestion_list_item, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.line1 = (TextView) row.findViewById(R.id.line1);
            vh.line2 = (TextView) row.findViewById(R.id.line2);
            row.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) row.getTag();
        Address address = mSuggestions.get(position);
        vh.line1.setText(Utils.getAddressLine1(address));
        vh.line2.setText(Utils.getAddressLine2(address));

        return row;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private final Filter mFilter = new Filter() {

        /**
         * Runs on the filter's worker thread, off the main thread, as the geocoder and
         * Utils.sortAddressesByDistance need.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                return results;
            }

            Geocoder geocoder = new Geocoder(mContext);
            try {
                List<Address> found = geocoder.getFromLocationName(constraint.toString(),
                        MAX_SUGGESTIONS);
                if (found != null && found.size() > 0) {
                    // Copied so the sort works on a list of our own.
                    List<Address> addresses = new ArrayList<Address>(found);
                    // The distance sort needs a last known location to measure from.
                    if (Utils.getLastKnownLocation(mContext) != null) {
                        Utils.sortAddressesByDistance(mContext, addresses);
                    }
                    results.values = addresses;
                    results.count = addresses.size();
                }
            } catch (IOException e) {
                Log.e(LOGTAG, "Geocoding failed: " + e.getMessage());
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null && results.count > 0) {
                mSuggestions = (List<Address>) results.values;
                notifyDataSetChanged();
            } else {
                mSuggestions = new ArrayList<Address>();
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return Utils.getLocationStringFromAddress((Address) resultValue);
        }
    };
}
