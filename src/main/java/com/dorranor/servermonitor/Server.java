/*
 * A SugarORM row for a monitored server, holding its title, its address and the time of its last
 * successful check.
 */
package com.dorranor.servermonitor;

import com.orm.SugarRecord;

public class Server extends SugarRecord {

    String title;
    String uri;
    long lastUpTime;

    /** Required empty constructor for SugarORM.
     *
     */
    public Server() { }

    public Server(String title, String uri) {
        this.title = title;
        this.uri = uri;
    }

    public String getUri() {
        if (!uri.contains("http://") && !uri.contains("https://"))
            uri = "http://" + uri;

        return uri;
    }

    public void setLastUpTime(long lastUpTime) {
        this.lastUpTime = lastUpTime;
    }

    /** SugarORM Save method override
     *
     */
    @Override
    public void save() {
        super.save();
    }

    /** SugarRecord Delete override.
     *
     */
    @Override
    public void delete() {
        // Removes the server's check records first, so none are left pointing at a missing id.
        ServerRecord.executeQuery("DELETE FROM SERVER_RECORD WHERE SERVERID = ?", id.toString());
        super.delete();
    }


}
