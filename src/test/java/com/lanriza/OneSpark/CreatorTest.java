/*
 * Robolectric tests of a single creator. They cover opening CreatorDetailActivity from a list row
 * or list item and showing the full record or a missing message. They also cover voting from the
 * list and the detail screen, with votes queued when the portal cannot take them, sharing through
 * the popup menu, and the contribute links. Screens are chained by taking the intent the previous
 * activity started and starting the next activity with it. Votes are checked locally through
 * OSState.votedFor and the vote queue, and on the portal through its record of each user's votes.
 */
package com.lanriza.OneSpark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.lanriza.OneSpark.activities.CreatorDetailActivity;
import com.lanriza.OneSpark.activities.MainActivity;
import com.lanriza.OneSpark.models.Creator;
import com.lanriza.OneSpark.state.OSState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CreatorTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tappingARowOpensTheCreatorWithItsFullRecord() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Tapping the row's creator_haze view opens the detail; the intent it started is passed on
        // to start the next screen.
        row(creatorList(main), 0).findViewById(R.id.creator_haze).performClick();
        CreatorDetailActivity detail = start(CreatorDetailActivity.class, nextStarted(main));
        // The loader disappears once the full record has been fetched, so assertions wait for it.
        waitFor(() -> detail.findViewById(R.id.loader).getVisibility() == View.GONE);

        View screen = detail.getWindow().getDecorView();
        assertEquals("Light Garden", text(screen, R.id.name));
        assertEquals("#101", text(screen, R.id.creator_number));
        // Category and subcategory are shown upper-cased and joined by " / ".
        assertEquals("ART / INSTALLATION", text(screen, R.id.category));
        assertEquals("A garden of light that grows with its visitors.", text(screen, R.id.description_value));
        assertEquals("2000 EUR", text(screen, R.id.seeking_value));
        assertEquals("LED strips and a solar battery", text(screen, R.id.seeking_description));
        // Team members are shown one per line.
        assertEquals("Mara Lenz\nJonas Berg\nIda Wolff", text(screen, R.id.project_team_value));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.website_link).getVisibility());
        // The Facebook link opens an ACTION_VIEW intent for the creator's page rather than a
        // screen of the app.
        click(detail, R.id.facebook_link);
        Intent outside = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.facebook.com/lightgarden", outside.getDataString());
    }

    @Test
    public void aListItemOpensItsCreatorAndAnUnknownCreatorShowsTheMessage() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ListView list = creatorList(main);
        // The list's own item click opens the detail too; this creator has no Facebook page and no
        // website, so both links stay hidden.
        list.performItemClick(null, 1, 1);
        CreatorDetailActivity streetBeats = start(CreatorDetailActivity.class, nextStarted(main));
        waitFor(() -> streetBeats.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals("MUSIC / LIVE", text(streetBeats.getWindow().getDecorView(), R.id.category));
        assertEquals(View.GONE, streetBeats.findViewById(R.id.facebook_link).getVisibility());
        assertEquals(View.GONE, streetBeats.findViewById(R.id.website_link_img).getVisibility());

        // An intent carrying only the unknown entry number 999 ends in the no_creators message
        // instead of a record.
        CreatorDetailActivity missing = start(CreatorDetailActivity.class, detailOf("999"));
        waitFor(() -> missing.findViewById(R.id.empty_message_layout).getVisibility() == View.VISIBLE);
        assertEquals(missing.getString(R.string.no_creators), text(missing.getWindow().getDecorView(), R.id.empty_message));
    }

    @Test
    public void votingFromTheListShowsOnlyWhenCheckedInAndRecordsAndSendsTheVote() throws Exception {
        signIn("ida@example.org", "registered");
        MainActivity registered = start(MainActivity.class, null);
        ListView list = creatorList(registered);
        waitFor(() -> OSState.isVotingOn(app));
        // A registered user who is not checked in sees no vote button, even once voting is on.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.vote_button).getVisibility());

        signIn("max@example.org", "checked_in");
        ListView checkedIn = creatorList(start(MainActivity.class, null));
        // Tasks are held so that both taps are checked before anything reaches the portal: the row
        // is marked voted at once.
        List<Runnable> sending = holdTasks();
        View vote = row(checkedIn, 0).findViewById(R.id.vote_button);
        vote.performClick();
        row(checkedIn, 1).findViewById(R.id.vote_button).performClick();
        assertTrue(vote.isSelected());
        assertEquals("Voted", text(vote.getRootView(), R.id.vote_button));
        assertTrue(OSState.votedFor(app, "101"));
        // Running the held tasks sends both votes; once both are on the portal the queue is empty,
        // which reads as null.
        runHeld(sending);
        waitFor(() -> portal.votesOf("max@example.org").containsAll(Arrays.asList("101", "102")));
        assertNull(OSState.getVoteQueue(app));
    }

    @Test
    public void aListVoteThatCannotBeSentIsQueuedAndSentAgainOnResume() throws Exception {
        signIn("ida@example.org", "checked_in");
        MainActivity main = start(MainActivity.class, null);
        ListView list = creatorList(main);
        waitFor(() -> OSState.isVotingOn(app));
        // With the portal down, the tap still records the vote locally and puts "101" in the
        // queue.
        portal.setAvailable(false);
        row(list, 0).findViewById(R.id.vote_button).performClick();
        waitFor(() -> OSState.getVoteQueue(app) != null);
        assertArrayEquals(new String[] {"101"}, OSState.getVoteQueue(app));
        assertTrue(OSState.votedFor(app, "101"));

        portal.setAvailable(true);
        // An extra entry is queued by hand before the portal is back.
        OSState.queueVote(app, "1010");
        start(MainActivity.class, null);
        // Starting the main screen resends the queue; 101 reaches the portal and leaves the queue,
        // while 1010 is still queued afterwards.
        waitFor(() -> portal.votesOf("ida@example.org").contains("101") && OSState.getVoteQueue(app).length == 1);
        assertArrayEquals(new String[] {"1010"}, OSState.getVoteQueue(app));
    }

    @Test
    public void votingFromTheDetailBroadcastsAndARefusedVoteIsQueued() throws Exception {
        signIn("ida@example.org", "checked_in");
        CreatorDetailActivity detail = openDetail(0);
        // A vote from the detail screen is sent, announced by a "VotedBroadcast" carrying the
        // creator number, and leaves nothing queued.
        click(detail, R.id.vote_button);
        waitFor(() -> portal.votesOf("ida@example.org").contains("101"));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("VotedBroadcast", broadcast.getAction());
        assertEquals("101", broadcast.getStringExtra("VotedForCreatorNum"));
        assertNull(OSState.getVoteQueue(app));

        // With the voting feature off on the portal, the vote is refused: it is queued and
        // recorded locally, but the button is not shown as selected.
        portal.setFeature("voting", false);
        CreatorDetailActivity refused = openDetail(3);
        click(refused, R.id.vote_button);
        waitFor(() -> OSState.getVoteQueue(app) != null);
        assertArrayEquals(new String[] {"104"}, OSState.getVoteQueue(app));
        assertTrue(OSState.votedFor(app, "104"));
        assertFalse(refused.findViewById(R.id.vote_button).isSelected());
    }

    @Test
    public void leavingACreatorWhileItsRequestsRunDropsTheAnswersButQueuesARefusedVote() throws Exception {
        signIn("ida@example.org", "checked_in");
        List<Runnable> held = holdTasks();
        // The unknown creator's request is made, but its answer arrives after the screen has been
        // left.
        answerAfterLeaving(held, Robolectric.buildActivity(CreatorDetailActivity.class, detailOf("999")).setup());
        assertTrue(portal.requests().contains("GET /creator_projects/999"));

        portal.setFeature("voting", false);
        // With voting off, a vote tapped just before leaving the screen is still queued once its
        // held task runs.
        ActivityController<CreatorDetailActivity> voting = Robolectric.buildActivity(CreatorDetailActivity.class, detailOf("104")).setup();
        waitFor(() -> voting.get().findViewById(R.id.loader).getVisibility() == View.GONE);
        held = holdTasks();
        click(voting.get(), R.id.vote_button);
        answerAfterLeaving(held, voting);
        assertArrayEquals(new String[] {"104"}, OSState.getVoteQueue(app));
    }

    @Test
    public void sharingOffersTheCreatorsShareLinksAndOpensTheChosenOne() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ListView list = creatorList(main);
        // Row 2 has no share links, so its share button is hidden.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.share_button).getVisibility());

        // Each menu item appears only when the creator has that link: row 0 has both, row 1 no
        // Twitter, row 3 only Twitter.
        Menu both = share(row(list, 0));
        assertTrue(both.getItem(0).isVisible() && both.getItem(1).isVisible());
        assertFalse(share(row(list, 1)).findItem(R.id.action_tw).isVisible());
        Menu twitterOnly = share(row(list, 3));
        assertFalse(twitterOnly.findItem(R.id.action_fb).isVisible());
        choose(twitterOnly.findItem(R.id.action_tw));
        // The tweet text is URL-encoded, spaces becoming %20.
        assertEquals("https://twitter.com/intent/tweet?text=Vote%20for%20Paper%20Birds", nextStarted(main).getDataString());

        CreatorDetailActivity detail = openDetail(1);
        // The detail screen uses the same share popup, with the creator of row 1 offering Facebook
        // only.
        Menu facebookOnly = share(detail.getWindow().getDecorView());
        assertFalse(facebookOnly.findItem(R.id.action_tw).isVisible());
        choose(facebookOnly.findItem(R.id.action_fb));
        Intent outside = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertTrue(outside.getDataString().startsWith("https://www.facebook.com/sharer/"));
    }

    @Test
    public void contributeOpensTheCreatorsFormWhenSetUpAndTheSetupPageOtherwise() throws Exception {
        String token = signIn("ida@example.org", "registered");
        MainActivity main = start(MainActivity.class, null);
        ListView list = creatorList(main);
        waitFor(() -> OSState.isVotingOn(app));
        // Every portal page sits under the portal origin plus "/berlin".
        String base = portal.origin() + "/berlin";

        // While contribute status is unset, the button opens the user's own contributions at the
        // #fundingSource anchor, with native, language and token in the query.
        row(list, 0).findViewById(R.id.contribute_button).performClick();
        assertEquals(base + "/contributions/my_contributions?native=android&language=en&token=" + token + "#fundingSource",
                nextStarted(main).getStringExtra("urlExtra"));

        // With the contribute status set, the detail's button opens the new-contribution form for
        // row 4's project id, 215, and asks for the header to be shown.
        OSState.putPreferenceBoolean(app, OSState.CONTRIBUTE_STATUS_KEY, true);
        CreatorDetailActivity detail = openDetail(4);
        click(detail, R.id.contribute_button);
        Intent form = nextStarted(detail);
        assertEquals(base + "/contributions/new?creator_project_id=215&native=android&language=en&token=" + token,
                form.getStringExtra("urlExtra"));
        assertTrue(form.getBooleanExtra("showHeaderExtra", false));
    }

    /** Opens the creator at position from a started creators screen. */
    private CreatorDetailActivity openDetail(int position) throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ListView list = creatorList(main);
        // Waiting for voting to be on lets the fetched features settle before the detail opens.
        waitFor(() -> OSState.isVotingOn(app));
        list.performItemClick(null, position, position);
        CreatorDetailActivity detail = start(CreatorDetailActivity.class, nextStarted(main));
        waitFor(() -> detail.findViewById(R.id.loader).getVisibility() == View.GONE);
        return detail;
    }

    /** The intent that opens the creator with this entry number, holding only that number. */
    private static Intent detailOf(String entryNumber) {
        // Only the entry number is set, so the detail screen must fetch the rest of the record by
        // that number.
        Creator creator = new Creator();
        creator.setEntry_number(entryNumber);
        return new Intent().putExtra(CreatorDetailActivity.CREATOR_KEY, creator);
    }

    /** Taps the share button inside parent and gives the popup's menu. */
    private static Menu share(View parent) {
        parent.findViewById(R.id.share_button).performClick();
        // The latest popup is the one this tap just showed.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /**
     * Calls the popup's item listener directly, as a tap on the item would; it acts on the latest
     * popup, so it must follow share.
     */
    private static void choose(android.view.MenuItem item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }
}
