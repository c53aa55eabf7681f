/*
 * Hosts the app's main screen. onCreate sets up the toolbar and the navigation drawer, schedules
 * or cancels the periodic PingService alarm from the saved enable preference, and clears any
 * failure notification PingService posted. Drawer selections put FragmentHome or FragmentSettings
 * into R.id.container, and the action bar's new item opens DialogAddNew.
 */
package com.dorranor.servermonitor;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class ActivityHome extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static String HOME_FRAG = "HOME_FRAG";

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        // The drawer fragment is found through the platform fragment manager, while the content
        // fragments below go through the support manager.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        //Start the update service.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The switch defaults to off, so until the user enables updates this call cancels the
        // alarm rather than scheduling it.
        boolean active = sharedPref.getBoolean(getString(R.string.pref_key_update_enable), false);
        Utils.startService(getApplicationContext(), active);

        // This is the same NOTIFICATION_CODE that PingService uses for its failure notice, so
        // opening the app removes that notice.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(Utils.NOTIFICATION_CODE);

    }

    @Override
    public void onNavigationDrawerItemSelected(int item) {
        // Position 0 puts a fresh FragmentHome in place and does not add it to the back stack.
        // Position 1 shows settings on the back stack, so Back returns to the earlier content. Any
        // other position is ignored.
        switch (item) {
            case 0: {
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.container, FragmentHome.newInstance()).commit();
                break;
            }
            case 1: {
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.container, FragmentSettings.newInstance()).addToBackStack(null).commit();
                break;
            }
        }
    }


    /**
     * Only turns the title display back on; the title text itself is left as it is.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            menu.clear();
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Showing the dialog does not consume the click, so the return value still comes from the
        // superclass.
        if (id == R.id.action_new) {
            DialogAddNew addDialog = DialogAddNew.newInstance();
            addDialog.show(getSupportFragmentManager(), null);
        }

        return super.onOptionsItemSelected(item);
    }


}
