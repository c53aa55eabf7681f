/*
 * Checks the user-facing server features through ActivityHome: the add dialog's enabling and
 * saving, the status icons and records on the home list, the history view and its toolbar,
 * deleting by long press (also while a check is still running), Utils.isPositiveResponse, and
 * Server.getUri. Each test starts a fresh LocalServer that stop() shuts afterwards. Checks answer
 * through the main looper, so the tests wait with LocalServer.waitFor for the expected number of
 * ServerRecord rows before they read icons. The icon helper compares the resource id a status
 * drawable was created from.
 */
package com.dorranor.servermonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ServerChecksTest {

    private final LocalServer server;

    public ServerChecksTest() throws Exception {
        server = new LocalServer();
    }

    @After
    public void stop() {
        server.http.stop(0);
    }

    private static ActivityHome openApp() {
        ActivityHome activity = Robolectric.setupActivity(ActivityHome.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(ActivityHome activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static int icon(View row) {
        ImageView status = (ImageView) row.findViewById(R.id.layout_server_status);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog openAddDialog(ActivityHome activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.action_new, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void addEnablesOnlyWithBothFieldsAndSavesWhileCancelDoesNot() {
        ActivityHome activity = openApp();
        AlertDialog dialog = openAddDialog(activity);
        EditText title = (EditText) dialog.findViewById(R.id.dialog_addnew_title);
        EditText uri = (EditText) dialog.findViewById(R.id.dialog_addnew_uri);
        Button add = (Button) dialog.findViewById(R.id.dialog_addnew_add);
        // Add stays disabled until both fields hold more than whitespace: "  " with example.com is
        // disabled, Example with example.com is enabled, and Example with " " is disabled again.
        assertFalse(add.isEnabled());
        title.setText("  ");
        uri.setText("example.com");
        assertFalse(add.isEnabled());
        title.setText("Example");
        assertTrue(add.isEnabled());
        uri.setText(" ");
        assertFalse(add.isEnabled());

        // Cancel closes the dialog without saving anything.
        dialog.findViewById(R.id.dialog_addnew_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, Server.listAll(Server.class).size());

        dialog = openAddDialog(activity);
        ((EditText) dialog.findViewById(R.id.dialog_addnew_title)).setText("Local");
        ((EditText) dialog.findViewById(R.id.dialog_addnew_uri)).setText(server.url("/ok"));
        dialog.findViewById(R.id.dialog_addnew_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, Server.listAll(Server.class).size());
        // With one saved server, its row is the list's first child.
        TextView rowTitle = (TextView) list(activity).getChildAt(0).findViewById(R.id.layout_server_title);
        assertEquals("Local", rowTitle.getText().toString());
    }

    @Test
    public void homeShowsEachStatusAndRecordsEachCheck() throws Exception {
        // The loop below relies on this server being saved first, with id 1.
        new Server("up", server.url("/ok")).save();
        new Server("503", server.url("/down")).save();
        new Server("closed", LocalServer.closedUrl()).save();
        ActivityHome activity = openApp();

        // Three records, one for each server's check on opening.
        LocalServer.waitFor(() -> ServerRecord.listAll(ServerRecord.class).size() == 3);
        ListView list = list(activity);
        assertEquals(R.drawable.layout_status_good, icon(list.getChildAt(0)));
        // Both a 503 answer and a refused connection show the bad icon.
        assertEquals(R.drawable.layout_status_bad, icon(list.getChildAt(1)));
        assertEquals(R.drawable.layout_status_bad, icon(list.getChildAt(2)));
        for (ServerRecord record : ServerRecord.listAll(ServerRecord.class)) {
            // Only the success record moves lastUpTime to its timestamp; servers that failed keep
            // 0.
            assertEquals(record.serverid == 1 ? Utils.TYPE_SUCCESS : Utils.TYPE_FAILURE, record.type);
            assertEquals(record.serverid == 1 ? record.timeStamp : 0,
                    Server.findById(Server.class, record.serverid).lastUpTime);
        }
    }

    @Test
    public void historyListsChecksNewestFirstAndTheToolbarFollows() throws Exception {
        Server saved = new Server("Local", server.url("/ok"));
        saved.save();
        for (int type : new int[]{Utils.TYPE_SUCCESS, Utils.TYPE_FAILURE}) {
            ServerRecord record = new ServerRecord();
            record.serverid = saved.getId();
            // 1000 + type gives the two records different timestamps.
            record.timeStamp = 1000 + type;
            record.type = type;
            record.save();
        }
        ActivityHome activity = openApp();
        // The check run when the app opens adds a third record, the newest of the three.
        LocalServer.waitFor(() -> ServerRecord.listAll(ServerRecord.class).size() == 3);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        int height = toolbar.getHeight();

        list(activity).performItemClick(list(activity).getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Local", toolbar.getTitle().toString());
        // The history view makes the toolbar three times as tall, and Back restores the height.
        assertEquals(3 * height, toolbar.getHeight());
        // History uses the app's own R.id.list, not android.R.id.list.
        ListView history = (ListView) activity.findViewById(R.id.list);
        assertEquals(3, history.getCount());
        assertEquals(R.drawable.layout_status_good, icon(history.getChildAt(0)));
        assertEquals(R.drawable.layout_status_bad, icon(history.getChildAt(1)));
        // Newest first: the live check, then the failure, then the success.
        assertEquals(R.drawable.layout_status_good, icon(history.getChildAt(2)));
        TextView time = (TextView) history.getChildAt(2).findViewById(R.id.layout_server_title);
        assertEquals(new Date(1000).toString(), time.getText().toString());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Server Monitor", toolbar.getTitle().toString());
        assertEquals(height, toolbar.getHeight());
    }

    @Test
    public void longPressDeletesTheServerAndItsRecords() throws Exception {
        new Server("Local", server.url("/ok")).save();
        ActivityHome activity = openApp();
        LocalServer.waitFor(() -> ServerRecord.listAll(ServerRecord.class).size() == 1);

        // The server's records must go along with the server, and the list must be reloaded to
        // show no rows.
        list(activity).getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Server.listAll(Server.class).size());
        assertEquals(0, ServerRecord.listAll(ServerRecord.class).size());
        assertEquals(0, list(activity).getCount());
    }

    @Test
    public void deletingAServerWhileItsCheckRunsKeepsTheAppRunning() throws Exception {
        new Server("Slow", server.url("/slow")).save();
        ActivityHome activity = openApp();
        View row = list(activity).getChildAt(0);

        // The long press comes while /slow is still parked, so the check finishes after its server
        // is gone; the test waits for it to set the icon on the removed row.
        row.performLongClick();
        LocalServer.waitFor(() -> icon(row) == R.drawable.layout_status_good);
        assertEquals(0, Server.listAll(Server.class).size());
        assertEquals(0, list(activity).getCount());
    }

    @Test
    public void positiveResponseIsAnyAnswerBelow500() throws Exception {
        // A 404 still counts as positive, since only answers of 500 and above fail; a 503 is
        // negative, and so is a null response.
        assertTrue(Utils.isPositiveResponse(Ion.with(RuntimeEnvironment.getApplication())
                .load("HEAD", server.url("/missing")).asString().withResponse().get()));
        assertFalse(Utils.isPositiveResponse(Ion.with(RuntimeEnvironment.getApplication())
                .load("HEAD", server.url("/down")).asString().withResponse().get()));
        assertFalse(Utils.isPositiveResponse(null));
    }

    @Test
    public void getUriAddsHttpOnlyWithoutAScheme() {
        assertEquals("http://example.com", new Server("a", "example.com").getUri());
        assertEquals("https://example.com", new Server("a", "https://example.com").getUri());
        assertEquals("http://example.com", new Server("a", "http://example.com").getUri());
    }
}
