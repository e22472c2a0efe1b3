/*
 * Hosts the creator list in a ViewPager inside a navigation drawer. Drawer and menu choices lead
 * to web pages, registration phases or logout. On each resume it listens for the vote broadcast,
 * reloads feature flags when OSState reports them stale, refreshes the list and resubmits queued
 * votes on background tasks. The action bar menu is chosen from OSState's registration,
 * verification and check-in flags, and OSState.init runs in onCreate before any of this reads
 * state.
 */
package com.lanriza.OneSpark.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.Service.ServiceConstants;
import com.lanriza.OneSpark.actions.BroadcastConstants;
import com.lanriza.OneSpark.actions.UserActions;
import com.lanriza.OneSpark.fragments.CreatorListFragment;
import com.lanriza.OneSpark.fragments.NavigationDrawerFragment;
import com.lanriza.OneSpark.models.Creator;
import com.lanriza.OneSpark.models.Feature;
import com.lanriza.OneSpark.state.OSState;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, CreatorListFragment.OnFragmentInteractionListener {


	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title.
	 */
	private CharSequence mTitle;

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide fragments for each of the sections. We use a {@link
	 * android.support.v13.app.FragmentPagerAdapter} derivative, which will keep every loaded fragment in memory.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	private String votingCreator;
	private long lastVoteUpdateTime;
	
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;

	

	/**
	 * The pager's single page, kept so refreshCreators and FeaturesTask can reach it directly.
	 */
	private CreatorListFragment creatorListFragment;
	private MapFragment mapFragment;
	private GoogleMap mMap;
	private RelativeLayout checkinLayout;
	private TextView checkinMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		checkinLayout = (RelativeLayout) findViewById(R.id.checkin_layout);
		checkinMessage = (TextView) findViewById(R.id.checkin_message);

		// Initialises app state before the drawer, menus and tasks below read from OSState.
		OSState.init(this);

        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.onespark_dark_purple)));

		// The drawer fragment is declared in the layout rather than created here, and setUp wires
		// it to the DrawerLayout.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		// Create the adapter that will return a fragment for each of the primary sections of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

		// Added to the adapter before the adapter is set on the pager, so the pager shows it as
		// page 0.
		creatorListFragment = new CreatorListFragment();
        
		mSectionsPagerAdapter.addFragment(creatorListFragment);
		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);

		mViewPager.setAdapter(mSectionsPagerAdapter);

	}

	/**
	 * Refreshes the list when a VOTED_BROADCAST arrives. It only receives between onResume and
	 * onPause, where it is registered and unregistered.
	 */
	BroadcastReceiver checkInReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("CreatorDetailFragment", "CreatorDetailFragent Received Broadcast Intent");
			if (intent != null) {
				refreshCreators();

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Registering again on each resume works because onPause unregisters the receiver; any
		// exception is logged and the screen carries on.
		try {
			// Define the filter we want to pick up
			IntentFilter intentFilter = new IntentFilter(BroadcastConstants.VOTED_BROADCAST);
			// Register our in-line declared BroadcastReceiver using the filter
			registerReceiver(checkInReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Rebuilds the action bar menu, because registration, verification or check-in may have
		// changed while another activity was in front.
		invalidateOptionsMenu();


        // FeaturesTask updates the voting and check-in flags and then refreshes the list itself.
        if (OSState.shouldUpdateFeatures()) {
            Log.i("MainActivity", "Updating Features....");
            new FeaturesTask().execute();
        }

		refreshCreators();

		// Queued votes are sent last, after the list refresh has been started.
		processQueuedVotes();

	}

	/**
	 * Each stored vote id gets its own VoteTask. A null entry is removed at once, and entries of
	 * length 0 or 1 are skipped but stay queued. Any other entry leaves the queue only when its
	 * task reports success. Example: queue ["7", "42"] leaves "7" alone and submits "42".
	 */
	private void processQueuedVotes() {


		String[] votes = OSState.getVoteQueue(this);
		if (votes!=null) {
			try {
				for (String vote : votes) {
					if (vote == null) {
						OSState.removeVoteFromQueue(this, vote);
					} else if (vote.length()>1) {
						new VoteTask().execute(vote);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		try {
			// unregisterReceiver throws when the receiver is not registered, for instance if
			// registering failed in onResume; the catch keeps onPause from failing.
			unregisterReceiver(checkInReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	/**
	 * The tapped view's tag must hold the Creator, which goes to CreatorDetailActivity as a
	 * Serializable extra; a view without a tag is ignored.
	 */
	public void onTapCreator(View v) {
		Log.i("MainActivity", "onTapCreator");
		if (v != null && v.getTag() != null) {
			Creator creator = (Creator) v.getTag();

			Intent intent = new Intent(this, CreatorDetailActivity.class);
			intent.putExtra(CreatorDetailActivity.CREATOR_KEY, creator);
			startActivity(intent);
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(String menuItem) {

		// The item is compared case-insensitively against localized strings, so the drawer must
		// pass the same resource text. Creators jumps to page 0, and the web entries open a page
		// titled with the upper-cased section name.
		if (getResources().getString(R.string.creators_section_title).equalsIgnoreCase(menuItem)) {
			mViewPager.setCurrentItem(0);
		} else if (getResources().getString(R.string.events_section_title).equalsIgnoreCase(menuItem)) {
            UserActions.doWebviewNav(this, ServiceConstants.getEventsSchedulePath(this), true,
                    getResources().getString(R.string.events_section_title).toUpperCase());
        } else if (getResources().getString(R.string.venue_section_title).equalsIgnoreCase(menuItem)) {
            UserActions.doWebviewNav(this, ServiceConstants.getVenuePath(this), true,
                    getResources().getString(R.string.venue_section_title).toUpperCase());
        } else if (getResources().getString(R.string.map_section_title).equalsIgnoreCase(menuItem)) {
            UserActions.doWebviewNav(this, ServiceConstants.getTransportationPath(this), true,
                    getResources().getString(R.string.map_section_title).toUpperCase());
        } else if (getResources().getString(R.string.myaccount_section_title).equalsIgnoreCase(menuItem)) {
            UserActions.doWebviewNav(this, ServiceConstants.getAccountPath(this), true,
                    getResources().getString(R.string.myaccount_section_title).toUpperCase());
        } else if (getResources().getString(R.string.myvotes_section_title).equalsIgnoreCase(menuItem)) {
            UserActions.doWebviewNav(this, ServiceConstants.getMyVotesPath(this), true,
                    getResources().getString(R.string.myvotes_section_title).toUpperCase());
        } else if (getResources().getString(R.string.mycontributions_section_title).equalsIgnoreCase(menuItem)) {
            UserActions.doWebviewNav(this, ServiceConstants.getMyContributionsPath(this), true,
                    getResources().getString(R.string.mycontributions_section_title).toUpperCase());
        } else if (getResources().getString(R.string.login_register).equalsIgnoreCase(menuItem)) {
            // Login/register and logout both clear the session and close this screen.
            OSState.forceLogout(this);
            finish();
        } else if (getResources().getString(R.string.logout_section_title).equalsIgnoreCase(menuItem)) {
            OSState.forceLogout(this);
            finish();
		}
	}

	public void onSectionAttached(int number) {
	}

	/**
	 * Called after each menu inflation to reset the bar to standard navigation mode with the app
	 * title.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.onespark);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open, building the menu is left to the superclass.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // The checks run from most to least advanced state. A registered, verified user who is
            // not checked in gets the verified menu, and an unregistered user gets main.
            if (OSState.isRegistered(this) && OSState.isCheckedIn(this)) {
                getMenuInflater().inflate(R.menu.checked_in, menu);
            } else if (OSState.isRegistered(this) && OSState.isVerified(this)) {
				getMenuInflater().inflate(R.menu.verified, menu);
            } else if (OSState.isRegistered(this)) {
                getMenuInflater().inflate(R.menu.logged_in, menu);
			} else {
				getMenuInflater().inflate(R.menu.main, menu);
			}
			restoreActionBar();

			return true;
		}
		// Let the open drawer decide what to show in the action bar.
		return super.onCreateOptionsMenu(menu);
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// action_example acts as logout: it clears the session and finishes, like the drawer's
		// logout entry.
		if (id == R.id.action_example) {
            OSState.forceLogout(this);
            finish();
			return true;
		} else if (id == R.id.action_verify) {
			doVerify();
			return true;
		}  else if (id == R.id.action_check_in) {
			doCheckin();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doVerify() {

		Intent registerIntent = new Intent(this, RegistrationActivity.class);
		registerIntent.putExtra(RegistrationActivity.PHASE_KEY, RegistrationActivity.PHASE_TWO);
		startActivity(registerIntent);

	}

	private void doCheckin() {

		Intent registerIntent = new Intent(this, RegistrationActivity.class);
		registerIntent.putExtra(RegistrationActivity.PHASE_KEY, RegistrationActivity.PHASE_THREE);
		startActivity(registerIntent);

	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * The framework needs a public no-argument constructor to recreate fragments, which is why
		 * arguments go through newInstance.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			// Reports its section number to the host, so attaching to any activity other than
			// MainActivity throws ClassCastException.
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

	/**
	 * A {@link android.support.v13.app.FragmentPagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Pages in insertion order, so position n shows the n-th added fragment.
		 */
		List<Fragment> fragments = new ArrayList<Fragment>();

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment f) {
			fragments.add(f);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions past the end return null rather than throwing.
			if (position >= fragments.size()) {
				return null;
			}
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased with the default locale, and positions above 2 get no title.
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:

					return getString(R.string.creators_section_title).toUpperCase(l);

				case 1:
					 return getString(R.string.events_section_title).toUpperCase(l);

				case 2:

					return getString(R.string.map_section_title).toUpperCase(l);

			}
			;

			return null;
		}
	}

	@Override
	public void onFragmentInteraction(String id) {

	}

	public void refreshCreators() {

		// Only an attached fragment is refreshed, so the call never reaches a list fragment that
		// has no views yet.
		if ((creatorListFragment!=null) && (creatorListFragment.isAdded())) {
			creatorListFragment.refresh();
		}

	}


	private class VoteTask extends AsyncTask<String, Void, String> {
		// The queued vote this task submits.
		private String queuedVote;

		/**
		 * The first argument is the creator project id, saved in queuedVote so onPostExecute
		 * removes the same entry. Any exception, including one from reading the user, yields a
		 * null response.
		 */
		protected String doInBackground(String... votes) {

			String response = null;
			try {
				queuedVote = votes[0];

				response = OSState.getService().vote(queuedVote , OSState.getUser(MainActivity.this).getToken(), OSState.getLanguage(MainActivity.this)).getResponse();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		protected void onPostExecute(String result) {
			Log.i("MainActivity", "Checkin Result: " + result);
			// Success is recognised only by the word "successfully" anywhere in the response,
			// ignoring case. Any other result, null included, leaves the vote queued for the next
			// resume.
			if (result != null && result.toLowerCase().contains("successfully")) {
				OSState.removeVoteFromQueue(MainActivity.this, queuedVote);
				Toast.makeText(MainActivity.this, "vote success!", Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(MainActivity.this, "vote fail!", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

    /**
     * Fetches the feature list on a background thread and applies it to OSState on the main
     * thread.
     */
    private class FeaturesTask extends AsyncTask<List<Feature>, Void, List<Feature>> {


        @Override
        protected List<Feature> doInBackground(List<Feature>... params) {

            try {
                // Returning null on failure makes onPostExecute skip the whole update.
                return OSState.getService().getFeatures(OSState.getLanguage(MainActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }

        @Override
        protected void onPostExecute(List<Feature> result ) {

            if (result != null) {

                // The update time is set only after a successful fetch, so a failure leaves the
                // stored time unchanged.
                OSState.setFeatureUpdateTime();

                for (Feature feature : result) {
                    // Only features named "voting" and "check_in" are applied, and other names are
                    // ignored. A feature absent from the list keeps its previous flag.
                    if ("voting".equals(feature.getName())) {
                        OSState.setVotingFeature(MainActivity.this, feature.isDeployed());
                    } else if ("check_in".equals(feature.getName())) {
                        OSState.setCheckinFeature(MainActivity.this, feature.isDeployed());
                    }
                }

                // Hack for refreshing.
                MainActivity.this.creatorListFragment.refresh();
            }
        }
    }
}
