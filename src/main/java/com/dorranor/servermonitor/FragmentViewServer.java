/*
 * Shows the check history of one server. onCreate loads the Server whose id is passed in the
 * arguments, and onActivityCreated enlarges the toolbar and fills the activity's list with that
 * server's ServerRecord rows, newest first. The toolbar title is switched to the server title when
 * the options menu is built. onDestroyView shrinks the toolbar and puts back the saved title, so
 * those two callbacks share oldTitle and work as a pair.
 */
package com.dorranor.servermonitor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

public class FragmentViewServer extends Fragment {

    private Server server;
    private long serverID;
    private String oldTitle;

    /**
     * Returns a fragment without arguments. Callers must set a bundle holding the server id under
     * R.string.parameter_id before the fragment is created, because onCreate reads it.
     */
    public static FragmentViewServer newInstance() {

        return new FragmentViewServer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu runs, which is where the toolbar title is changed.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        serverID = args.getLong(getString(R.string.parameter_id));
        //noinspection unchecked
        server = Server.findById(Server.class, serverID);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @SuppressWarnings("NullableProblems") ViewGroup container, @SuppressWarnings("NullableProblems") Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_view_server, container, false);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Toolbar tb = (Toolbar) getActivity().findViewById(R.id.toolbar_actionbar);
        // The current title is kept so onDestroyView can put it back after the server title
        // replaces it.
        oldTitle = tb.getTitle().toString();
        tb.setTitle(server.title);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Toolbar tb = (Toolbar) getActivity().findViewById(R.id.toolbar_actionbar);
        // Triples the toolbar height over 200 ms; onDestroyView divides it by three again.
        Utils.expandToolBar(tb);

        // SERVERID and TIME_STAMP are Sugar's column names for ServerRecord.serverid and
        // timeStamp. DESC puts the newest check first.
        // The adapter keeps this one snapshot. Checks made later appear only after the fragment is
        // rebuilt.
        final List<ServerRecord> serverRecords = ServerRecord.findWithQuery(ServerRecord.class,
                "SELECT * FROM SERVER_RECORD WHERE SERVERID = ? ORDER BY TIME_STAMP DESC", server.getId().toString());

        // The list is looked up through the activity, so this finds the first view with id list
        // anywhere in the window.
        ListView lv = (ListView) getActivity().findViewById(R.id.list);

        lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return serverRecords.size();
            }

            @Override
            public ServerRecord getItem(int position) {
                return serverRecords.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Uses the record's database id as the item id.
                return serverRecords.get(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;

                // Recycled rows already carry their ViewHolder as a tag, so the inflating and view
                // lookups only happen for new rows.
                if (convertView != null) {
                    viewHolder = (ViewHolder) convertView.getTag();
                } else {
                    viewHolder = new ViewHolder();

                    convertView = getActivity().getLayoutInflater()
                            .inflate(R.layout.layout_server, parent, false);
                    viewHolder.status = (ImageView) convertView.findViewById(R.id.layout_server_status);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.layout_server_title);
                    viewHolder.subTitle = (TextView) convertView.findViewById(R.id.layout_server_subtitle);
                    convertView.setTag(viewHolder);
                }

                // The check's start time, in epoch milliseconds, becomes the row title through
                // Date.toString in the device's default time zone.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(getItem(position).timeStamp);
                viewHolder.title.setText(c.getTime().toString());

                // Set on every bind so the subtitle is always blank, including on recycled rows.
                viewHolder.subTitle.setText("");

                // TYPE_SUCCESS and any unknown type show the good icon; failures show the bad icon
                // and slow successes show the slow icon.
                switch (getItem(position).type) {
                    case Utils.TYPE_FAILURE: {
                        viewHolder.status.setImageDrawable(getResources().getDrawable(R.drawable.layout_status_bad));
                        break;
                    }
                    case Utils.TYPE_SLOW_SUCCESS: {
                        viewHolder.status.setImageDrawable(getResources().getDrawable(R.drawable.layout_status_slow));
                        break;
                    }
                    case Utils.TYPE_SUCCESS:
                    default: {
                        viewHolder.status.setImageDrawable(getResources().getDrawable(R.drawable.layout_status_good));
                    }
                }

                return convertView;
            }
        });
    }

    @Override
    public void onDestroyView() {
        Toolbar tb = (Toolbar) getActivity().findViewById(R.id.toolbar_actionbar);
        Utils.collapseToolbar(tb);
        tb.setTitle(oldTitle);

        super.onDestroyView();

    }

    public class ViewHolder {
        ImageView status;
        TextView title, subTitle;
    }

}
