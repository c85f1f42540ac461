/*
 * Lets the user edit one place and returns the edited place to the caller. onCreate needs a LOC_ID
 * extra; without one it returns RESULT_CANCELED and finishes. Otherwise it adds a
 * LocationPickerFragment built from that id and the optional PLACE_JSON extra. If location
 * services are off, it also shows a dialog that opens location settings or closes the screen. On
 * Back or Up, a dirty fragment that yields a Place is returned as Gson JSON under PLACE_JSON with
 * RESULT_OK; an unchanged one returns RESULT_CANCELED.
 */
package com.motorola.bodyguard.app;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.motorola.bodyguard.R;
import com.motorola.bodyguard.ui.BodyguardDialog;
import com.motorola.bodyguard.ui.LocationPickerFragment;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

public class LocationPickerActivity extends Activity {
    private static final String LOGTAG = LocationPickerActivity.class.getSimpleName();

    public static final int LOC_DELETED = 1;

    public static final String EXISTING_LOC = "existing_loc";

    public static final String LOC_ID = "loc_id";

    public static final String PLACE_JSON = "place_json";

    private LocationPickerFragment mLocFrag;

    private int mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(LOGTAG, "onCreate()+");
        setContentView(R.layout.activity_location_picker);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // The dialog does not block the rest of onCreate; the fragment is still added below it.
        if (!Utils.isLocationServiceEnabled(this)) {
            BodyguardDialog dialog = BodyguardDialog.getInstance(R.string.loc_sharing_dialog_title,
                    R.string.loc_sharing_dialog_body, R.string.loc_settings_button_label,
                    android.R.string.cancel);

            dialog.setPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationPickerActivity.this.startActivity(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dialog.dismiss();
                }

            });
            dialog.setNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing cancel closes the picker without setting a result, so the caller
                    // sees the default RESULT_CANCELED.
                    LocationPickerActivity.this.finish();
                }
            });
            dialog.show(getFragmentManager(), "LocShareConsent Dialog");
        }

        // -1 means the extra is absent and is treated as an invalid place.
        mId = getIntent().getIntExtra(LOC_ID, -1);

        if (mId == -1) {
            Log.e(LOGTAG, "Location picker for invalid id");
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // getStringExtra gives null when the caller sent no place JSON.
        mLocFrag = LocationPickerFragment.getInstance(mId,
                getIntent().getStringExtra(PLACE_JSON));
        FragmentTransaction trans = getFragmentManager().beginTransaction();

        trans.add(R.id.container, mLocFrag).commit();
    }

    @Override
    public void onBackPressed() {

        if (mLocFrag != null) {
            boolean modified = mLocFrag.isDirty();

            // If the fragment is dirty but getPlace returns null, no result is set here and the
            // earlier or default result (RESULT_CANCELED) stands.
            if (modified) {
                Place place = mLocFrag.getPlace();
                if (place != null) {

                    // A fresh createdAt restarts the 120 s grace period during which
                    // LocationAlertsCommand ignores this place.
                    place.setCreatedAt(System.currentTimeMillis());
                    // there's a valid place in the frag
                    String placeStr = new Gson().toJson(place);
                    Intent placeIntent = new Intent().putExtra(PLACE_JSON, placeStr);
                    setResult(Activity.RESULT_OK, placeIntent);
                }
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
        }

        // The result must be set before this call, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Same result rules as onBackPressed, followed by an explicit finish.
            case android.R.id.home:
                if (mLocFrag != null) {
                    boolean modified = mLocFrag.isDirty();

                    if (modified) {

                        Place place = mLocFrag.getPlace();
                        if (place != null) {

                            // there's a valid place in the frag
                            place.setCreatedAt(System.currentTimeMillis());
                            String placeJson = new Gson().toJson(place);
                            Intent placeIntent = new Intent().putExtra(PLACE_JSON, placeJson);
                            setResult(Activity.RESULT_OK, placeIntent);
                        }
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                    }
                }
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public int getPlaceId() {
        return mId;
    }

}
