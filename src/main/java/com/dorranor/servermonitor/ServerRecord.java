/*
 * Stores one check of a server, classed as success, slow success or failure. Each successful save
 * also copies the check's time into the server's lastUpTime.
 */
package com.dorranor.servermonitor;

import android.util.Log;

import com.koushikdutta.ion.Response;
import com.orm.SugarRecord;

public class ServerRecord extends SugarRecord {
    long timeStamp;
    int type;
    long serverid;
    String stackTrace;


    @Override
    public void save() {
        if (type == Utils.TYPE_SUCCESS || type == Utils.TYPE_SLOW_SUCCESS) {
            Server server = Server.findById(Server.class, this.serverid);
            // Null when the server was deleted while its check ran.
            if (server != null) {
                server.setLastUpTime(this.timeStamp);
                server.save();
            }
        }

        super.save();
    }

    public void saveWithData(long serverid, Response<String> result, Exception e, long elapsedTime, long startTime) {
        this.serverid = serverid;
        // The time recorded is when the request started, not when it finished.
        this.timeStamp = startTime;

        // A null result or a 5xx code means the request failed, as Utils.isPositiveResponse says
        if (Utils.isPositiveResponse(result)) {
            // Only positive responses are timed: 3,500 ms gives a slow success, and 1,200 ms gives
            // a plain success.
            if (elapsedTime > Utils.TIMEOUT_SLOW) {
                this.type = Utils.TYPE_SLOW_SUCCESS;
            } else {
                this.type = Utils.TYPE_SUCCESS;
            }
        } else {
            this.type = Utils.TYPE_FAILURE;
            // Only failures keep a stack trace string.
            this.stackTrace = Log.getStackTraceString(e);
        }

        this.save();
    }
}
