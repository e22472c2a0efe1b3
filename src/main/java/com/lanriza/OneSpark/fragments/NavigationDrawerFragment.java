/*
 * Builds the drawer as a plain ListView of section titles. The titles are chosen when the view is
 * created, from whether OSState reports a registered user. A tap closes the drawer and passes the
 * tapped title string to the hosting activity through NavigationDrawerCallbacks. The host must
 * implement that interface, and it must call setUp after attaching before the drawer can be closed
 * or queried.
 */
package com.lanriza.OneSpark.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.state.OSState;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer. It lists the sections by title, with the account sections for a
 * registered user and login/register otherwise, and hands a tapped title to the host activity.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment has no host.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Stays null until setUp runs. isDrawerOpen and the close in onItemClick both check for that.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.creators_section_title));
        titles.add(getString(R.string.events_section_title));
        titles.add(getString(R.string.venue_section_title));
        titles.add(getString(R.string.map_section_title));
        // Registration is read only here. After a login or logout, the list keeps its old titles
        // until the view is created again.
        if (OSState.isRegistered(getActivity())) {
            titles.add(getString(R.string.myaccount_section_title));
            titles.add(getString(R.string.myvotes_section_title));
            titles.add(getString(R.string.mycontributions_section_title));
            titles.add(getString(R.string.logout_section_title));
        } else {
            titles.add(getString(R.string.login_register));
        }

        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(this);
        return listView;
    }

    /**
     * fragmentId is the id of this fragment's view inside drawerLayout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp has supplied a layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement NavigationDrawerCallbacks, this cast throws
        // ClassCastException at attach time.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer is closed before the host is told, so the host sees a closed drawer while it
        // handles the selection.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            // The host receives the displayed title rather than a position, so it has to match on
            // these same strings.
            mCallbacks.onNavigationDrawerItemSelected((String) parent.getItemAtPosition(position));
        }
    }

    /**
     * Activities that host this fragment must implement this interface.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(String menuItem);
    }
}
