/*
 * Shows one help topic picked by an integer extra. onCreate reads the topic id from the launching
 * intent, under the key held in R.string.topic_key. It closes at once when the id is missing (-1);
 * otherwise it adds a HelpTopicsFragment for that id as the whole content view. The Up button
 * finishes the activity instead of starting a parent screen.
 */
package com.motorola.bodyguard.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.ui.HelpTopicsFragment;
import com.motorola.bodyguard.util.Log;

public class HelpDetailsActivity extends Activity {
    private static final String LOGTAG = HelpDetailsActivity.class.getSimpleName();

    /**
     * Topic ids 1 to 6, sent in the topic extra; none of them equals -1, which onCreate reads as
     * "no topic".
     */
    public static final int ALERT_TYPES = 1;

    public static final int DANGER = 2;

    public static final int MEET_ME = 3;

    public static final int CALL_ME = 4;

    public static final int FOLLOW_ME = 5;

    public static final int STAY_CONNECTED = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreate()+");
        super.onCreate(savedInstanceState);
        // -1 is the default when the extra is absent, so a caller that sends no topic gets a
        // logged error and an immediate finish.
        int topicId = getIntent().getIntExtra(getString(R.string.topic_key), -1);
        if (topicId == -1) {
            Log.e(LOGTAG, "Unknown topic key! Exiting help activity");
            finish();
        } else {
            ActionBar actionBar = getActionBar();
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            HelpTopicsFragment frag = HelpTopicsFragment.getInstance(topicId);
            ft.add(android.R.id.content, frag).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superVal;
        // Handle item selection
        switch (item.getItemId()) {
            // Up simply finishes, so the user goes back to whatever screen launched this one.
            case android.R.id.home:
                finish();
                superVal = true;
                break;
            default:
                superVal = super.onOptionsItemSelected(item);
        }
        return superVal;
    }
}
