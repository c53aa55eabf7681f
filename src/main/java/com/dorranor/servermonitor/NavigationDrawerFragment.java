/*
 * Fills the drawer's list from the drawer_items array in single-choice mode and reports each pick,
 * by position, to the host activity through NavigationDrawerCallbacks. The activity must implement
 * that interface, or the cast in onAttach throws a ClassCastException. It must also call setUp
 * after the view exists, because selectItem uses the drawer layout and container view that setUp
 * stores. setUp also binds an ActionBarDrawerToggle to the toolbar, so its home button opens and
 * closes the drawer.
 */
package com.dorranor.servermonitor;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer. It lists Home (position 0) and Settings (1), hands a pick to the activity
 * and opens from the toolbar's home button.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        // Single choice together with the activated item layout keeps the picked row highlighted
        // once setItemChecked marks it.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_activated_1, getResources().getStringArray(R.array.drawer_items)));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    /**
     * Ties the drawer to the toolbar's home button and picks Home, so that the list shows when the
     * app opens.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_actionbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // syncState makes the toggle's icon match the drawer's current state, which is closed at
        // start.
        toggle.syncState();

        // The callback fires during setUp, so the activity receives its first pick here; the tests
        // find FragmentHome in the container right after startup.
        selectItem(0);
    }

    public boolean isDrawerOpen() {
        // False before setUp has stored the layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(int position) {
        mDrawerListView.setItemChecked(position, true);
        // Closing comes before the callback, and it is also called when the drawer is already
        // closed, as on the first pick from setUp.
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        mCallbacks.onNavigationDrawerItemSelected(position);
    }
}
