package com.motorola.bodyguard.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Address suggestions for an AutoCompleteTextView. The typed text is geocoded on the filter's
 * worker thread, and the results are sorted nearest first when a last known location exists.
 * getSuggestionList() is exactly the rows shown, in order, so hosts can index it by the clicked
 * position.
 */
public class PlacesSuggestionsAdapter extends BaseAdapter implements Filterable {

    private static final String LOGTAG = PlacesSuggestionsAdapter.class.getSimpleName();

    private static final int MAX_SUGGESTIONS = 5;

    /**
     * In seconds: how long a filtering waits for the geocoder's answer.
     */
    private static final int GEOCODE_TIMEOUT = 10;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    /**
     * One geocoder for every filtering of this adapter.
     */
    private final Geocoder mGeocoder;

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
        mGeocoder = new Geocoder(context);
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

            try {
                List<Address> found = getFromLocationName(constraint.toString());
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

    /**
     * Geocodes the typed text on the calling (worker) thread. From API 33 the geocoder answers
     * through a listener, the blocking form being deprecated there: this waits for that answer,
     * and an error or no answer in time gives no addresses.
     */
    private List<Address> getFromLocationName(String name) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return mGeocoder.getFromLocationName(name, MAX_SUGGESTIONS);
        }
        final List<Address> found = new ArrayList<Address>();
        final CountDownLatch done = new CountDownLatch(1);
        mGeocoder.getFromLocationName(name, MAX_SUGGESTIONS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                done.countDown();
            }

            @Override
            public void onError(String message) {
                Log.e(LOGTAG, "Geocoding failed: " + message);
                done.countDown();
            }
        });
        try {
            if (done.await(GEOCODE_TIMEOUT, TimeUnit.SECONDS)) {
                return found;
            }
        } catch (InterruptedException e) {
            Log.e(LOGTAG, "Geocoding interrupted");
        }
        return new ArrayList<Address>();
    }
}
