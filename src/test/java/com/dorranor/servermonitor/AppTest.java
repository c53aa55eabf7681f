/*
 * Drives ActivityHome under Robolectric through its drawer. The first test checks that the app
 * starts on FragmentHome with the Home and Settings entries, and that the toolbar's open button
 * slides the drawer in. The second opens Settings from the drawer, checks that switching checks on
 * arms an alarm where none existed before, and checks that Back returns to FragmentHome. After
 * each action the main looper is idled, so posted fragment transactions and callbacks run before
 * the asserts.
 */
package com.dorranor.servermonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void opensOnHomeThroughTheDrawer() {
        ActivityHome activity = Robolectric.setupActivity(ActivityHome.class);
        // Fragment commits are posted to the main looper, so the container is empty until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        assertEquals("Server Monitor", toolbar.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        assertEquals("Home", drawer.getItemAtPosition(0));
        assertEquals("Settings", drawer.getItemAtPosition(1));

        ArrayList<View> button = new ArrayList<>();
        // While closed, the toggle's navigation button carries drawer_open as its content
        // description, which is how the button is found here.
        toolbar.findViewsWithText(button, activity.getString(R.string.drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        // Idling one second of looper time lets the drawer's timed open messages run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drawer slides in computeScroll, which only a drawn frame calls: step it here.
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.computeScroll();
        assertTrue(drawerLayout.isDrawerVisible(Gravity.START));
    }

    @Test
    public void settingsOpensFromTheDrawerAndSwitchingOnArmsTheAlarm() {
        ActivityHome activity = Robolectric.setupActivity(ActivityHome.class);
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // Position 1 is Settings, as the first test's drawer asserts show.
        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        TwoStatePreference enable = (TwoStatePreference) settings.findPreference(activity.getString(R.string.pref_key_update_enable));
        // Starts unchecked, matching the false default that FragmentSettings reads.
        assertFalse(enable.isChecked());
        assertNotNull(settings.findPreference(activity.getString(R.string.pref_key_update)));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertNull(alarms.getNextScheduledAlarm());

        enable.setChecked(true);
        // No interval is set here, so the value comes from the preferences' defaults: 60 × 60000 =
        // 3,600,000 ms, one hour.
        assertEquals(60 * 60000L, alarms.getNextScheduledAlarm().getIntervalMs());

        // Back pops the transaction that showed Settings.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
    }
}
