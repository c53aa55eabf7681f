/*
 * Covers the background side of the app: one PingService run over two saved servers, BootReceiver
 * arming or cancelling the alarm from the stored preferences, ActivityHome clearing the failure
 * notification, and Utils writing stack traces into a log file. JUnit builds a new instance for
 * each test method, so each test gets its own LocalServer on its own port, which stop() shuts
 * after the test. The HTTP answers arrive through the main looper, so tests either wait with
 * LocalServer.waitFor or idle the looper themselves.
 */
package com.dorranor.servermonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final LocalServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    public BackgroundTest() throws Exception {
        server = new LocalServer();
    }

    @After
    public void stop() {
        server.http.stop(0);
    }

    /**
     * handleIntent runs the service's work on the test thread; only the answers arrive later,
     * which is why callers wait afterwards.
     */
    private void ping() {
        new Server("up", server.url("/ok")).save();
        new Server("down", server.url("/down")).save();
        Robolectric.buildIntentService(PingService.class, new Intent(app, PingService.class)).create().handleIntent();
    }

    @Test
    public void pingServiceRecordsEachServerAndNotifiesTheFailure() throws Exception {
        ping();
        // One record per saved server: two servers give two records, whatever their outcome.
        LocalServer.waitFor(() -> ServerRecord.listAll(ServerRecord.class).size() == 2);

        // Only the /down server fails, so exactly one notification is expected, and its text names
        // that server's address.
        assertEquals(1, shadowOf(notifications).size());
        Notification notice = shadowOf(notifications).getNotification(Utils.NOTIFICATION_CODE);
        assertEquals("Ping Failed", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Failed to resolve " + server.url("/down"), notice.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pingServiceOfflineSendsAndRecordsNothing() throws Exception {
        // A null active network makes the device look offline; the servers are still saved by
        // ping.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ping();
        // The sleep and the idle give any request time to arrive, so the zero counts below show
        // that none was sent rather than that none had arrived yet.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, server.requests.get());
        assertEquals(0, ServerRecord.listAll(ServerRecord.class).size());
    }

    @Test
    public void bootArmsTheAlarmAtTheSetIntervalOrCancelsIt() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // commit writes synchronously, so the receiver reads these values. The interval is stored
        // as the string "15", which gives 15 × 60000 = 900,000 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_update_enable), true)
                .putString(app.getString(R.string.pref_key_update), "15").commit();
        new BootReceiver().onReceive(app, boot);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(15 * 60000L, alarm.getIntervalMs());
        // The alarm's pending intent must target PingService, so each time it fires it runs the
        // same check as ping().
        assertEquals(PingService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // With checks switched off, a second boot must leave no alarm scheduled, so it cancels the
        // one armed above.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_update_enable), false).commit();
        new BootReceiver().onReceive(app, boot);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void openingTheAppClearsTheNotification() throws Exception {
        ping();
        // Waits until the failure notification from the /down server has been posted before
        // opening the app.
        LocalServer.waitFor(() -> shadowOf(notifications).size() == 1);

        Robolectric.setupActivity(ActivityHome.class);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void stackTraceIsWrittenIntoTheLogFileWhenItExists() throws Exception {
        File log = new File(app.getCacheDir(), "log.txt");
        // With no log.txt in the cache folder, nothing is written and no file is created.
        new Utils().writeStackTraceToFile(app, new IllegalStateException("first"));
        assertFalse(log.exists());

        assertTrue(log.createNewFile());
        new Utils().writeStackTraceToFile(app, new IllegalStateException("second"));
        // Once the file exists, the trace is written into it and starts with the exception's class
        // and message.
        assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("java.lang.IllegalStateException: second"));
    }
}
