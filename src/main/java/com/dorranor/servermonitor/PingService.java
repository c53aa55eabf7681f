/*
 * Runs each time the scheduled alarm delivers its intent. If a network is connected, it loads
 * every Server and sends each one an asynchronous HEAD request through Ion. onHandleIntent returns
 * once the requests are sent, and each result is handled in its own callback. That callback posts
 * a failure notification when the response is not positive, and always stores a ServerRecord.
 */
package com.dorranor.servermonitor;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.List;

public class PingService extends IntentService {

    public PingService() {
        super("PingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // When the device is offline, no request is sent and no record is written, so gaps in a
        // server's history can mean the device had no network.
        if (Utils.isOnline(getApplicationContext())) {
            List<Server> list = Server.listAll(Server.class);

            if (list.size() != 0) {

                for (final Server server : list) {
                    // Captured per server before its request starts; the callback subtracts it to
                    // get the round-trip time, for example 1,200 ms between sending and
                    // completion.
                    final long startTime = System.currentTimeMillis();

                    Ion.with(getApplicationContext())
                            .load("HEAD", server.getUri())
                            .asString()
                            .withResponse()
                            .setCallback(new FutureCallback<Response<String>>() {
                                @Override
                                public void onCompleted(Exception e, Response<String> result) {
                                    long curTime = System.currentTimeMillis();
                                    long elapsedTime = curTime - startTime;

                                    if (!Utils.isPositiveResponse(result)) {
                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                                        builder.setContentTitle("Ping Failed")
                                                .setDefaults(Notification.DEFAULT_SOUND)
                                                .setContentText("Failed to resolve " + server.getUri())
                                                .setSmallIcon(R.drawable.ic_notif_stat_fail);

                                        Intent homeIntent = new Intent(getApplicationContext(), ActivityHome.class);
                                        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, homeIntent, 0);
                                        builder.setContentIntent(pIntent);

                                        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        // Every failure uses the same notification id, so a later
                                        // failure replaces the earlier notice instead of adding
                                        // another; ActivityHome cancels it when it starts.
                                        manager.notify(Utils.NOTIFICATION_CODE, builder.build());
                                    }

                                    ServerRecord serverRecord = new ServerRecord();
                                    serverRecord.saveWithData(server.getId(), result, e, elapsedTime, startTime);


                                }
                            });
                }

            }

        }

    }
}
