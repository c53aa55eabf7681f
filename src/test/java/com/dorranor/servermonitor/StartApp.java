package com.dorranor.servermonitor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, with Robolectric as the host: ActivityHome from the real
 * manifest (SugarApp, resources, theme), and prints what its home screen shows. Not a test: the
 * README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ActivityHome activity = Robolectric.setupActivity(ActivityHome.class);
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        System.out.println("Toolbar: " + toolbar.getTitle() + ", menu: " + toolbar.getMenu().getItem(0).getTitle());
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("Drawer: " + drawer.getItemAtPosition(i));
        }
        ListView servers = (ListView) activity.findViewById(android.R.id.list);
        System.out.println("Servers: " + servers.getCount());
        for (int i = 0; i < servers.getChildCount(); i++) {
            System.out.println("  " + ((TextView) servers.getChildAt(i).findViewById(R.id.layout_server_title)).getText()
                    + "  " + ((TextView) servers.getChildAt(i).findViewById(R.id.layout_server_subtitle)).getText());
        }
    }
}
