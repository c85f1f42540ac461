/*
 * Shows a spinner of alert frequencies as a preference row and stores the chosen value as an int
 * in the default SharedPreferences under the emergency_message_frequency key. Labels and stored
 * values come from two resource arrays paired by position. The row starts on the entry that
 * matches the stored value, or Utils.DEFAULT_ALERT_FREQ when nothing is stored.
 */
package com.motorola.bodyguard.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

public class SettingPreferenceFrequency extends Preference {

    public SettingPreferenceFrequency(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public SettingPreferenceFrequency(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SettingPreferenceFrequency(Context context) {
        super(context);
        initialize();
    }

    /**
     * Sets the row layout; onCreateView also inflates the same layout itself.
     */
    private void initialize() {
        setLayoutResource(R.layout.frequency_preference);
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout's root layout_ attributes are not applied.
        View rowView = inflater.inflate(R.layout.frequency_preference, null);

        final Context c = getContext();
        Spinner freqSpinner = (Spinner) rowView.findViewById(R.id.freq_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                c, R.array.entries_freq_list_preference,
                android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        // Must match entries_freq_list_preference in length and order, since one spinner position
        // indexes both arrays.
        final int[] freqs = c.getResources().
                getIntArray(R.array.entryvalues_freq_list_preference);

        freqSpinner.setAdapter(adapter);

        freqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The spinner reports a selection when it is first laid out. That first call is
            // skipped so that opening the screen does not rewrite the stored value; later calls
            // save freqs[position].
            boolean isInitialized = false;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Spinner", "onItemSelected called");
                // Avoid storing preference value when app opens up
                if(!isInitialized){
                    isInitialized = true;
                }else{
                    Log.v("Saving frequency", " " + freqs[position]);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
                    SharedPreferences.Editor ed = preferences.edit();
                    ed.putInt(c.getString(R.string.emergency_message_frequency), freqs[position]);
                    // commit writes to storage before it returns.
                    ed.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        int duration = preferences.getInt(c.getString(R.string.emergency_message_frequency),
                Utils.DEFAULT_ALERT_FREQ);

        // If the stored value is not in freqs, no selection is made and the spinner stays on its
        // first entry; that entry is not saved, because the first callback is skipped.
        for (int i = 0; i < freqs.length; i++) {
            if (duration == freqs[i]) {
                freqSpinner.setSelection(i);
                break;
            }
        }

        return rowView;
    }
}
