package com.lanriza.OneSpark.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.adapters.EventListAdapter;
import com.lanriza.OneSpark.models.Event;
import com.lanriza.OneSpark.state.OSState;

import java.util.List;

/**
 * A fragment representing the list of scheduled events.
 */
public class EventListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private OnFragmentInteractionListener mListener;

    /**
     * The fragment's list view.
     */
    private AbsListView mListView;

    /**
     * The Adapter which will be used to populate the list view with
     * Views.
     */
    private ListAdapter mAdapter;

    private RelativeLayout loaderLayout;
    private RelativeLayout emptyMessageLayout;


    public static EventListFragment newInstance() {
        EventListFragment fragment = new EventListFragment();
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public EventListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new EventListTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eventlistfragment_list, container, false);

        loaderLayout = (RelativeLayout) view.findViewById(R.id.loader);
        emptyMessageLayout = (RelativeLayout) view.findViewById(R.id.empty_message_layout);

        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mListener) {
        }
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        TextView emptyMessage = (TextView) emptyMessageLayout.findViewById(R.id.empty_message);
        emptyMessage.setText(emptyText);
        emptyMessageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Callback interface for activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    private class EventListTask extends AsyncTask<List<Event>, Void, List<Event>> {

        @Override
        protected List<Event> doInBackground(List<Event>... params) {
            Log.i("this", "booooom");

            List<Event> events = null;

            try {
                if (OSState.needEventsRefreshed(getActivity())) {
                    events = OSState.getService().getEventSchedule(OSState.getLanguage(getActivity()));
                    OSState.setCachedEvents(getActivity(), events);
                } else {
                    events = OSState.getCachedEvents(getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return events;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(List<Event> result) {
            // The screen may have been left while the events loaded.
            if (getActivity() == null) {
                return;
            }

            loaderLayout.setVisibility(View.GONE);

            if (result != null) {
                mAdapter = new EventListAdapter(getActivity(), result);
                mListView.setAdapter(mAdapter);
            }

            if (result == null || result.size() == 0) {
                setEmptyText(getResources().getString(R.string.no_events));
            }

        }

    }
}
