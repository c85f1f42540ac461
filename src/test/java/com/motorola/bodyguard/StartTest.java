/*
 * Checks which screen the launcher entry leads to. launch asserts that the package's launch intent
 * names DashboardActivity and builds that activity from the intent. Without the setup-complete
 * flag, the dashboard starts SetupActivity. With the flag committed beforehand, it starts nothing
 * and shows DashboardFragment with three tiles visible.
 */
package com.motorola.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.motorola.bodyguard.app.DashboardActivity;
import com.motorola.bodyguard.app.SetupActivity;
import com.motorola.bodyguard.ui.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Pins the manifest's launcher entry to DashboardActivity before the activity is built
        // directly.
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    @Test
    public void freshInstallOpensSetup() {
        Activity dashboard = launch();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void setupCompleteShowsDashboardTiles() {
        Context context = RuntimeEnvironment.getApplication();
        // The flag must be committed before launch(), since the dashboard chooses between setup
        // and its tiles while it is being built.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.app_setup_complete), true).commit();
        Activity dashboard = launch();
        // null means the dashboard started no activity at all.
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
        assertTrue(dashboard.getFragmentManager().findFragmentById(R.id.fragment) instanceof DashboardFragment);
        for (int id : new int[] {R.id.danger, R.id.follow_me, R.id.meet_me}) {
            assertEquals(View.VISIBLE, dashboard.findViewById(id).getVisibility());
        }
    }
}
