/*
 * Shows one help topic. getInstance stores an integer topic id in the fragment arguments, and
 * onCreateView inflates the layout for that id and sets the action bar title through getTitle.
 * Both use the same five HelpDetailsActivity constants, so a new topic needs a branch in each.
 */
package com.motorola.bodyguard.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.HelpDetailsActivity;
import com.motorola.bodyguard.util.Log;

public class HelpTopicsFragment extends Fragment {
    private static final String LOGTAG = HelpTopicsFragment.class.getSimpleName();

    private static final String TOPIC_ID_KEY = "topic_id_key";


    /**
     * Keeping the id in the arguments lets it survive fragment recreation; the fragment must be
     * created through this method, because onCreateView reads getArguments without a null check.
     */
    public static HelpTopicsFragment getInstance(int topicId) {
        HelpTopicsFragment f = new HelpTopicsFragment();

        Bundle args = new Bundle();
        args.putInt(TOPIC_ID_KEY, topicId);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getInt returns 0 when the key is absent, so 0 is the topic used if no id was stored.
        int topicId = getArguments().getInt(TOPIC_ID_KEY);
        Log.v(LOGTAG, "onCreateView+");
        // Stays null for an id outside the five topics, leaving the fragment with no view while
        // the title falls back to the app name.
        View rootView = null;
        if (topicId == HelpDetailsActivity.ALERT_TYPES) {
            rootView = inflater.inflate(R.layout.fragment_help_screen_alert_type, container, false);
        } else if (topicId == HelpDetailsActivity.DANGER) {
            rootView = inflater.inflate(R.layout.fragment_help_screen_danger, container, false);
        } else if (topicId == HelpDetailsActivity.MEET_ME) {
            rootView = inflater.inflate(R.layout.fragment_help_screen_meet_me, container, false);
        } else if (topicId == HelpDetailsActivity.FOLLOW_ME) {
            rootView = inflater.inflate(R.layout.fragment_help_screen_follow_me, container, false);
        } else if (topicId == HelpDetailsActivity.STAY_CONNECTED) {
            rootView = inflater.inflate(R.layout.fragment_help_screen_stay_connected,
                    container, false);
        }

        Activity activity = getActivity();
        ActionBar actionBar = activity.getActionBar();
        // Sets the standard action bar title, whereas HelpFragment writes into a custom view's
        // title.
        actionBar.setTitle(getTitle(topicId));
        return rootView;
    }

    /**
     * Mirrors the layout chain in onCreateView; for example, FOLLOW_ME yields the follow_me string
     * and an unknown id yields the app name.
     */
    private String getTitle(int topicKey) {
        return (topicKey == HelpDetailsActivity.ALERT_TYPES) ? getString(R.string.alert_types) :
                (topicKey == HelpDetailsActivity.DANGER) ? getString(R.string.action_in_danger) :
                        (topicKey == HelpDetailsActivity.MEET_ME) ? getString(R.string.meet_me) :
                                (topicKey == HelpDetailsActivity.FOLLOW_ME) ?
                                        getString(R.string.follow_me) :
                                        (topicKey == HelpDetailsActivity.STAY_CONNECTED) ?
                                                getString(R.string.stay_connected) :
                                                /* Unknown key */
                                                getResources().getString(R.string.app_name);
    }
}
