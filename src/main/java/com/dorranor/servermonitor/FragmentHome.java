/*
 * Shows every saved Server in a list that each load rebuilds from Server.listAll, with each row's
 * title, address and a status icon that Utils.checkServerStatus fills in. onCreateView makes a
 * bare ListView, and onActivityCreated then wires the long press (delete, then reload) and does
 * the first load. Tapping a row passes that server's id to FragmentViewServer, which replaces this
 * fragment in the container and is added to the back stack, so Back returns here and the tests see
 * FragmentHome again.
 */
package com.dorranor.servermonitor;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the saved servers with their live status. Tapping a row opens its history, and
 * long-pressing it deletes the server.
 */
public class FragmentHome extends ListFragment {

    public static FragmentHome newInstance() {

        return new FragmentHome();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateOptionsMenu below is called only for fragments that set this, so without it
        // menu_home's items would not reach the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list loads at once, so it needs no progress view.
        ListView list = new ListView(getActivity());
        // The tests look the server list up by android.R.id.list.
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Returning true consumes the long press, so onListItemClick does not also fire and open
        // the history of a server that is being deleted.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ((Server) parent.getItemAtPosition(position)).delete();
                // The adapter holds the list that listAll returned when it was built, so it keeps
                // the deleted row until a fresh adapter replaces it.
                loadServers();
                return true;
            }
        });
        loadServers();
    }

    private void loadServers() {
        // A new adapter is made on every load; an empty table gives an empty list with no rows.
        setListAdapter(new ArrayAdapter<Server>(getActivity(), R.layout.layout_server, Server.listAll(Server.class)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so a reused view keeps its old texts and icon until the lines
                // below overwrite them.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_server, parent, false);
                }
                Server server = getItem(position);
                ((TextView) convertView.findViewById(R.id.layout_server_title)).setText(server.title);
                ((TextView) convertView.findViewById(R.id.layout_server_subtitle)).setText(server.getUri());
                // The check runs each time a row is bound, so scrolling a row back into view
                // starts another check; the tests expect each finished check to save one
                // ServerRecord and to set the good or bad drawable.
                Utils.checkServerStatus(getActivity(), server,
                        (ImageView) convertView.findViewById(R.id.layout_server_status));
                return convertView;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle args = new Bundle();
        // The key is the parameter_id string resource, so whatever reads the id back has to use
        // the same resource.
        args.putLong(getString(R.string.parameter_id), ((Server) l.getItemAtPosition(position)).getId());
        FragmentViewServer fragment = FragmentViewServer.newInstance();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
    }
}
