/*
 * Shows the creator list with a text search and a category spinner, and opens a creator's detail
 * screen on tap. onResume starts two background tasks: MyVotesTask fetches the user's votes, and
 * CreatorsListTask loads creators from the service or the cache and keeps them in creators. Either
 * task may finish first, so each one applies the votes to the adapter if the other has already set
 * it up. filterCreators rebuilds the adapter from creators whenever the query text or the
 * spinner's category changes, so the adapter holds the rows currently on screen.
 */
package com.lanriza.OneSpark.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.activities.CreatorDetailActivity;
import com.lanriza.OneSpark.adapters.CreatorListAdapter;
import com.lanriza.OneSpark.models.Creator;
import com.lanriza.OneSpark.state.OSState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fragment representing a searchable, filterable list of creators.
 * <p/>
 * Activities containing this fragment MUST implement the
 * interface.
 */
public class CreatorListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; taps open the detail screen only
     * while it is set.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The fragment's ListView.
     */
    private ListView mListView;

    /**
     * The Adapter which will be used to populate the ListView with
     * Views.
     */
    private ArrayAdapter mAdapter;
    /**
     * Progress view shown until CreatorsListTask finishes; it is hidden whether or not a list
     * arrived.
     */
    private RelativeLayout loaderLayout;
    private RelativeLayout emptyMessageLayout;
    SearchView inputSearch;
    private CharSequence constraint;
    /**
     * Vote identifiers from MyVotesTask; null until that task delivers, then applied to each
     * adapter CreatorsListTask creates.
     */
    private List<String> myVotes;

    /**
     * Full unfiltered list from the last load; null until CreatorsListTask succeeds, and the
     * source every filter pass reads.
     */
    private List<Creator> creators;
    /**
     * Category picked in the spinner, null before any selection; it combines with the search text
     * in filterCreators.
     */
    private String typeFilter;
    private Spinner filterSpinner;

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static CreatorListFragment newInstance() {
        CreatorListFragment fragment = new CreatorListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CreatorListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public void onResume() {
        super.onResume();
        // Votes are fetched on every resume, while creators load only once per fragment instance
        // because creators stays set after the first successful load.
        new MyVotesTask().execute();
        if (creators == null) {
            if (inputSearch != null) {
                // Clears any leftover query before the fresh load; false keeps the cleared text
                // from being submitted.
                inputSearch.setQuery(null, false);
            }
            new CreatorsListTask().execute();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_creatorlistfragment_list, container, false);

        loaderLayout = (RelativeLayout) view.findViewById(R.id.loader);
        emptyMessageLayout = (RelativeLayout) view.findViewById(R.id.empty_message_layout);
        inputSearch = (SearchView) view.findViewById(R.id.inputSearch);
        // Listening to search query text change
        inputSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // filter the list when text is changed
                if (creators != null) {
                    filterCreators(query);
                }
                return true;
            }
        });

        // Uses the framework list id, so the layout must give its ListView the id android:id/list.
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity's name, so a host without the interface fails at attach
            // time rather than later.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mListener) {
            Intent intent = new Intent( getActivity(), CreatorDetailActivity.class );
            // Reads from the current adapter, so the position maps into the filtered rows, not
            // into creators.
            Creator creator = ((CreatorListAdapter)mAdapter).getItem(position);
            intent.putExtra(CreatorDetailActivity.CREATOR_KEY,creator );
            startActivity( intent );
        }
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        // The message layout stays visible until filterCreators finds at least one match and hides
        // it.
        TextView emptyMessage = (TextView) emptyMessageLayout.findViewById(R.id.empty_message);
        emptyMessage.setText(emptyText);
        emptyMessageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }


    /**
     * Redraws rows from the current adapter's data without reloading or refiltering.
     */
    public void refresh(){
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class CreatorsListTask extends AsyncTask<List<Creator>, Void, List<Creator>> {

        @Override
        protected List<Creator> doInBackground(List<Creator>... params) {


            List<Creator> creators = null;
            try {
                // Either fetches fresh creators in the user's language and caches them, or reuses
                // the cache when OSState says no refresh is needed.
                if (OSState.needCreatorsRefreshed(getActivity())) {
                    creators = OSState.getService().listCreators(OSState.getLanguage(getActivity()));
                    OSState.setCachedCreators(getActivity(), creators);
                } else {
                    creators = OSState.getCachedCreators(getActivity());
                }
            } catch (Exception e) {
                // Any failure is printed; if it happens before an assignment, null is returned and
                // onPostExecute shows the empty message.
                e.printStackTrace();
            }

            return creators;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(List<Creator> result) {
            // The screen may have been left while the list loaded.
            if (getActivity() == null) {
                return;
            }

            loaderLayout.setVisibility(View.GONE);

            if (result != null) {
                // Storing the list lets search and the spinner filter it and stops onResume from
                // loading again.
                creators = result;
                // The spinner is built from this list's categories before the adapter replaces the
                // old one.
                setupFilterSpinner();
                mAdapter = new CreatorListAdapter(getActivity(), result);
                // Applies votes only if MyVotesTask already finished; otherwise that task applies
                // them when it does.
                if (mAdapter != null && myVotes != null) {
                    ((CreatorListAdapter) mAdapter).applyMyVotes(myVotes);
                }
                mListView.setAdapter(mAdapter);
            }

            // A failed or empty load shows a message; the search variant is chosen only when a
            // query constraint is set.
            if (result == null || result.size() == 0) {
                if (constraint != null && constraint.length() > 0){
                    setEmptyText(getResources().getString(R.string.no_creators_found_search));
                }
                else {
                    setEmptyText(getResources().getString(R.string.no_creators));
                }
            }

        }

    }

    public void filterCreators(String constraint) {

        List<Creator> results = new ArrayList<>();

        // With a null query or no loaded creators nothing matches, so the list is emptied and the
        // no-results message shown.
        if (constraint != null && creators != null) {

            for (Creator item : creators) {

                // An item passes when its category equals the selected one ignoring case, no
                // category is selected, or the "all" entry is selected, and when its name or entry
                // number contains the query ignoring case; e.g. query "ANN" keeps a creator named
                // "Joanna", and an empty query keeps every creator of the category.
                if ((item != null && (typeFilter == null || typeFilter.equalsIgnoreCase(item.getCategory_name())) || typeFilter.equals(getResources().getString(R.string.all)))  &&
                        ((item.getName() != null && item.getName().toLowerCase().contains(constraint.toLowerCase()) ) ||
                                (item.getEntry_number() != null && item.getEntry_number().toLowerCase().contains(constraint.toLowerCase())))) {
                    results.add(item);
                }

            }
        }

        if (results != null && results.size() > -1) {
            // A new adapter over the matches replaces the old one, so onItemClick positions refer
            // to the filtered rows.
            mAdapter = new CreatorListAdapter(getActivity(), results);
            mListView.setAdapter(mAdapter);

            if (results.size() == 0) {
                setEmptyText(getResources().getString(R.string.no_creators_found_search));
            } else {
                emptyMessageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the distinct non-null category names in natural String order, e.g. Music, Art, Music
     * gives Art, Music; each contains check scans the names found so far.
     */
    public List<String> getUniqueFilters(List<Creator> creators) {

        List<String> results = new ArrayList<>();
        for (Creator item : creators) {
            if (item != null && item.getCategory_name() != null && !results.contains(item.getCategory_name())) {
                results.add(item.getCategory_name());
            }
        }
        if (results.size() > 0 ) {
            Collections.sort(results);
        }

        return results;
    }

    public void setupFilterSpinner() {

        // getView is null before onCreateView or after the view is destroyed, and then no spinner
        // is set up.
        if (getView() != null) {
            filterSpinner = (Spinner) getView().findViewById(R.id.spinner2);
            List<String> filters = getUniqueFilters(creators);
            // The "all" entry goes first so it is the spinner's initial item.
            filters.add(0,getResources().getString(R.string.all));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, filters);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filterSpinner.setAdapter(dataAdapter);
            filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Reads the chosen category, then reruns the current search text so both
                    // filters apply together.
                    typeFilter = (String) filterSpinner.getSelectedItem();
                    if (inputSearch != null && inputSearch.getQuery() != null) {
                        filterCreators(inputSearch.getQuery().toString());
                    } else {
                        filterCreators("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }


    private void executeVotedFor(String creatorNumber) {

        Toast.makeText(getActivity(), "made it!!!!", Toast.LENGTH_SHORT);

    }

    private class MyVotesTask extends AsyncTask<List<String>, Void, List<String>> {

        @Override
        protected List<String> doInBackground(List<String>... params) {

            try {
                // Votes are fetched only when OSState reports creators need refreshing; otherwise
                // an empty list is returned.
                if (OSState.needCreatorsRefreshed(getActivity())) {

                    // Needs a stored user with a token; any exception on this path is printed and
                    // yields the empty list below.
                    return OSState.getService().getMyVotes(OSState.getUser(getActivity()).getToken(), OSState.getLanguage(getActivity()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(List<String> result) {
            if (getActivity() == null) {
                return;
            }

            if (result != null) {
                myVotes = result;
                // The votes are also recorded in OSState through addVotes, and shown on the
                // current rows when creators are already loaded.
                OSState.addVotes(getActivity(), myVotes);
                if (mAdapter != null) {
                    ((CreatorListAdapter) mAdapter).applyMyVotes(myVotes);
                }
            }

        }

    }
}
