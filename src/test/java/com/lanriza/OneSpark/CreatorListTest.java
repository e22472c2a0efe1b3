/*
 * Robolectric tests of the creators list in MainActivity, run against a fake portal. They check
 * the rows and vote marks, search and category filtering, the one-day cache of creators, the
 * feature switches fetched from the portal, and the merging of stored and fetched votes. They also
 * check that an answer arriving after the screen is left is dropped, and what the screen says when
 * the portal is unavailable. Shared state lives in OSState and the app's preferences, so tests set
 * it explicitly where order matters, for example by clearing creatorLastUpdate or calling
 * resetData.
 */
package com.lanriza.OneSpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.lanriza.OneSpark.activities.MainActivity;
import com.lanriza.OneSpark.state.OSState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CreatorListTest extends AppTest {

    /**
     * The application context that OSState reads and writes; it is the same Application the
     * started activities use.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheCreatorsAndMarksTheUsersVotes() throws Exception {
        // The vote for 102 is stored on the portal before the screen opens, so row 1 can only show
        // as voted through the votes fetched at start, not through a tap.
        String token = signIn("ida@example.org", "checked_in");
        OSState.getService().vote("102", token, "en");

        ListView list = creatorList(start(MainActivity.class, null));

        // The portal answers with five creators; row 0 is #101 Light Garden and row 1 is the
        // creator voted for above.
        assertEquals(5, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Light Garden", text(first, R.id.name));
        assertEquals("#101", text(first, R.id.creator_number));
        assertEquals("Art", text(first, R.id.category));
        assertEquals("Vote", text(first, R.id.vote_button));
        assertEquals("Voted", text(row(list, 1), R.id.vote_button));
        // A vote is marked both by the button text and by its selected state.
        assertTrue(row(list, 1).findViewById(R.id.vote_button).isSelected());
        // A completed load leaves the cache fresh, so no refresh is pending.
        assertFalse(OSState.needCreatorsRefreshed(app));
    }

    @Test
    public void searchAndCategoryFilterNarrowTheList() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = creatorList(main);
        SearchView search = (SearchView) main.findViewById(R.id.inputSearch);
        Spinner categories = (Spinner) main.findViewById(R.id.spinner2);
        View emptyMessage = main.findViewById(R.id.empty_message_layout);
        // Back on the screen, the votes are fetched again while the list stays.
        controller.pause().resume();
        // The serial executor runs tasks one at a time in order, so this marker runs only after
        // every AsyncTask queued before it, including the vote fetch started by resume.
        AtomicBoolean tasksDone = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> tasksDone.set(true));
        waitFor(tasksDone::get);
        // Idling the main looper then delivers those tasks' results to the screen before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, emptyMessage.getVisibility());

        // Search ignores case: "BIRD" matches "Paper Birds".
        search.setQuery("BIRD", false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Paper Birds", text(row(list, 0), R.id.name));
        // A query of digits also matches; only the first matching row is checked here.
        search.setQuery("21", false);
        assertEquals("City Film", text(row(list, 0), R.id.name));

        // A query that matches nothing shows the search-specific empty message rather than the
        // general no_creators one.
        search.setQuery("nothing like it", false);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, emptyMessage.getVisibility());
        assertEquals(main.getString(R.string.no_creators_found_search), text(main.getWindow().getDecorView(), R.id.empty_message));

        search.setQuery("", false);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(View.GONE, emptyMessage.getVisibility());

        // The spinner offers "All" first, then each category in the order asserted.
        assertEquals(Arrays.asList("All", "Art", "Film", "Music", "Technology"), items(categories));
        categories.setSelection(1);
        // The category filter is applied after the selection is delivered, so the test waits for
        // Art's two creators instead of asserting at once.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Search and category combine: within Art, "light" leaves one creator.
        search.setQuery("light", false);
        assertEquals(1, list.getAdapter().getCount());
        categories.setSelection(0);
        search.setQuery("", false);
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void aSecondStartWithinTheDayReadsTheCache() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The first start fetches the creators and stores them with the time of the fetch.
        creatorList(first.get());
        first.pause().stop().destroy();

        // As in a new process: the time of the cache is read back from the preferences.
        OSState.creatorLastUpdate = -1;
        ListView list = creatorList(start(MainActivity.class, null));
        // Row content and a single GET of the creators prove the second start was served from the
        // cache.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Light Garden", text(row(list, 0), R.id.name));
        assertEquals(1, Collections.frequency(portal.requests(), "GET /creator_projects"));

        // Moving the stored cache time 25 hours back puts it past one day, so the next start
        // fetches again and the count of GETs reaches two.
        OSState.putPreferenceLong(app, "creatorCacheKey", System.currentTimeMillis() - 25 * 3600000L);
        OSState.creatorLastUpdate = -1;
        creatorList(start(MainActivity.class, null));
        assertEquals(2, Collections.frequency(portal.requests(), "GET /creator_projects"));
    }

    @Test
    public void theFeaturesFetchSwitchesVotingAndCheckIn() throws Exception {
        signIn("ida@example.org", "checked_in");
        OSState.setVotingFeature(app, false);
        OSState.setCheckinFeature(app, true);
        portal.setFeature("voting", true);
        portal.setFeature("check_in", false);

        ListView list = creatorList(start(MainActivity.class, null));
        waitFor(() -> OSState.isVotingOn(app));

        assertFalse(OSState.isCheckInOn(app));
        assertTrue(OSState.isContributingOn(app));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.vote_button).getVisibility());
    }

    @Test
    public void votesStoredByAnEarlierRunAndVotesFetchedBeforeAnyCreatorsAreCachedAreKept() {
        // A vote stored by an earlier run is loaded by init before any votes are added.
        OSState.putPreferenceString(app, "votesKey", "102");
        OSState.init(app);
        // Adding 101 and 102 keeps 102 once and appends 101, so the stored string lists the
        // earlier vote first: "102|101".
        OSState.addVotes(app, Arrays.asList("101", "102"));
        assertTrue(OSState.votedFor(app, "101"));
        assertTrue(OSState.votedFor(app, "102"));
        assertEquals("102|101", OSState.getPreferenceString(app, "votesKey"));
    }

    @Test
    public void leavingTheListWhileItLoadsDropsTheAnswerAndWithoutThePortalItSaysThereAreNone() throws Exception {
        String token = signIn("ida@example.org", "checked_in");
        OSState.getService().vote("102", token, "en");
        // Background tasks are held while the screen is set up and then left, so the creators
        // answer arrives with no screen to show it; the cache is still filled with all five.
        List<Runnable> held = holdTasks();
        answerAfterLeaving(held, Robolectric.buildActivity(MainActivity.class).setup());
        assertEquals(5, OSState.getCachedCreators(app).size());

        // With data reset and the portal down, nothing can be loaded, and the screen shows the
        // general no_creators message, not the search one.
        OSState.resetData(app);
        portal.setAvailable(false);
        MainActivity offline = start(MainActivity.class, null);
        waitFor(() -> offline.findViewById(R.id.empty_message_layout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_creators), text(offline.getWindow().getDecorView(), R.id.empty_message));
    }

    /**
     * Copies the spinner's items in order so they can be compared with an expected list; an empty
     * spinner gives an empty list.
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }
}
