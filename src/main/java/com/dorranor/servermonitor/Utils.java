/*
 * Holds shared helpers and constants. startService schedules or cancels the repeating alarm that
 * starts PingService. checkServerStatus runs one on-demand HEAD check that updates an icon and
 * stores a ServerRecord, as PingService does, and isPositiveResponse is the success test both use.
 * FragmentViewServer uses the two toolbar animations as a pair: one triples the toolbar height and
 * the other divides it by three.
 */
package com.dorranor.servermonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class Utils {

    public static final int TIMEOUT_TIME = 7000;
    /**
     * Milliseconds; a positive response slower than this counts as slow.
     */
    public static final int TIMEOUT_SLOW = 3000;
    /**
     * The notification id shared by PingService's failure notice and ActivityHome, which cancels
     * it.
     */
    public static final int NOTIFICATION_CODE = 200;
    public static int ONE_MINUTE = 1000 * 60;
    /**
     * These values are stored in ServerRecord.type, and FragmentViewServer switches on them to
     * choose the status icon.
     */
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_SLOW_SUCCESS = 1;
    public static final int TYPE_FAILURE = 4;
    public static final int RESPONSE_OK = 2;
    public static final int RESPONSE_FAIL = 5;

    /** Cancel the service that automatically checks the servers
     *  at a predetermined interval
     * @param context Application context
     */
    public static void startService(Context context) {
        // Passing false cancels the alarm rather than starting it.
        startService(context, false);
    }
    public static void startService(Context context, boolean enabled) {

        // Schedule or cancel the database updating service
        Intent mServiceIntent = new Intent(context, PingService.class);
        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent for PingService with request
        // code 0, so every call works with a fresh one.
        PendingIntent mPendingServiceIntent = PendingIntent.getService(
                context, 0, mServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The interval preference is held as a string of minutes and parsed here. With the default
        // of 60, the alarm repeats every 60 × 60,000 = 3,600,000 ms.
        int freq = Integer.parseInt(sharedPref.getString(context.getString(R.string.pref_key_update), "60"));

        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (enabled) {
            // The alarm starts at the current time, so enabling it triggers a check right away,
            // and RTC_WAKEUP wakes the device for each run.
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    ONE_MINUTE * freq, mPendingServiceIntent);
        } else {
            // Both the PendingIntent and any alarm using an equal intent are cancelled.
            mPendingServiceIntent.cancel();
            mAlarmManager.cancel(mPendingServiceIntent);
        }


    }

    /**
     * Checks the server's status and pulls an icon from the
     * drawable directory.
     *
     * @param context Application context
     * @param server Server()
     * @param imageStatus a reference to an ImageView() Object to set.
     */
    public static void checkServerStatus(final Context context, final Server server, final ImageView imageStatus) {
        final long startingTime = System.currentTimeMillis();

        // The neutral icon shows while the request is in flight.
        imageStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.layout_status_neutral));

        Ion.with(context)
                .load("HEAD", server.getUri())
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        long curTime = System.currentTimeMillis();
                        long elapsedTime = curTime - startingTime;

                        // For example, a 2,000 ms reply with code 404 shows as good, one taking
                        // 3,500 ms shows as slow, and a 503 or no response at all shows as bad.
                        if (isPositiveResponse(result)) {
                            if (elapsedTime >= TIMEOUT_SLOW) {
                                imageStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.layout_status_slow));
                            } else {
                                imageStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.layout_status_good));
                            }
                        } else {
                            imageStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.layout_status_bad));
                        }

                        // The on-demand check is also stored as a ServerRecord, so manual checks
                        // appear in the history too.
                        ServerRecord serverRecord = new ServerRecord();
                        serverRecord.saveWithData(server.getId(), result, e, elapsedTime, startingTime);

                    }
                });
    }

    /**
     *
     * @param result A Response<String> from an HTTP request
     * @return true if a response was given and the result code was not a 5XX response code.
     */
    public static boolean isPositiveResponse(Response<String> result) {
        // Any response code below 500 counts, so redirects and 4xx codes are positive; only a
        // missing response or a 5xx code is not.
        return result != null && result.getHeaders().code() < 500;
    }

    /**
     *
     * @param context the Application Context
     * @return true if there is an connection online, otherwise false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network or when it is not yet connected.
        return netInfo != null && netInfo.isConnected();
    }

    public void writeStackTraceToFile(Context context, Exception e) {
        File logFile = new File(context.getCacheDir(), "log.txt");

        if (logFile.exists()) {
            FileOutputStream fos;

            try {
                fos = new FileOutputStream(logFile);
                PrintWriter printWriter = new PrintWriter(fos);
                e.printStackTrace(printWriter);
                printWriter.close();
                fos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

    }

    public static void expandToolBar(final View view) {
        final int startHeight = view.getHeight();
        // For a 56 px toolbar the target is 168 px; halfway through, the height is 56 + 112 × 0.5
        // = 112 px.
        final int targetHeight = view.getHeight() * 3;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
                // requestLayout is needed on every frame because changing the params alone does
                // not re-measure the view.
                view.requestLayout();
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(200);
        view.startAnimation(animation);

    }

    public static void collapseToolbar(final View view) {
        final int startHeight = view.getHeight();
        // This is integer division: a 168 px toolbar goes back to 56 px, and a 170 px toolbar also
        // ends at 56 px.
        final int targetHeight = view.getHeight() / 3;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean hasEnded() {
                // Whenever completion is queried, the height is reset to WRAP_CONTENT, letting the
                // toolbar return to its natural size after the shrink.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return super.hasEnded();
            }

            @Override
            public boolean willChangeBounds() {
                return super.willChangeBounds();
            }
        };
        animation.setDuration(200);
        view.startAnimation(animation);
    }
}
