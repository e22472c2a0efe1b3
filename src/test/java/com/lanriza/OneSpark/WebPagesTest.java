/*
 * Robolectric tests of the screens backed by web pages. Drawer pages and the contribute prompt
 * open WebViewActivity with portal URLs, and MainWebViewActivity shows the event site with a
 * splash, link routing, back handling and a network retry. EventListFragment shows the cached
 * schedule, and InfoFragment shows the account buttons. Fragments are placed in a plain Activity
 * by host. Web view behaviour is checked through Robolectric's WebView shadow: the last loaded
 * URL, its WebViewClient called directly, and counts of reloads and back steps.
 */
package com.lanriza.OneSpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.lanriza.OneSpark.Service.ServiceConstants;
import com.lanriza.OneSpark.activities.MainActivity;
import com.lanriza.OneSpark.activities.MainWebViewActivity;
import com.lanriza.OneSpark.activities.RegistrationActivity;
import com.lanriza.OneSpark.activities.WebViewActivity;
import com.lanriza.OneSpark.fragments.EventListFragment;
import com.lanriza.OneSpark.fragments.InfoFragment;
import com.lanriza.OneSpark.models.Event;
import com.lanriza.OneSpark.state.OSState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class WebPagesTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerPagesOpenInTheWebViewWithTheUsersToken() throws Exception {
        String token = signIn("ida@example.org", "registered");
        MainActivity main = start(MainActivity.class, null);
        // Each pair is a drawer title and the path appended after "/berlin"; the URL's query
        // carries native=android, the language and the token.
        String[][] pages = {{"Events", ServiceConstants.EVENTS_SCHEDULE_PATH}, {"Venue", ServiceConstants.VENUE_PATH},
                {"Map", ServiceConstants.TRANSPORTATION_PATH}, {"My Account", ServiceConstants.ACCOUNT_PATH},
                {"My Votes", ServiceConstants.MYVOTES_PATH}, {"My Contributions", ServiceConstants.MYCONTRIBUTIONS_PATH}};
        // After the loop, page holds the last intent, My Contributions, which is opened below.
        Intent page = null;
        for (String[] titleAndPath : pages) {
            pickFromDrawer(main, titleAndPath[0]);
            page = nextStarted(main);
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(portal.origin() + "/berlin" + titleAndPath[1] + "?native=android&language=en&token=" + token,
                    page.getStringExtra("urlExtra"));
            // The page title is the drawer title upper-cased.
            assertEquals(titleAndPath[0].toUpperCase(), page.getStringExtra("titleExtra"));
        }

        WebViewActivity web = start(WebViewActivity.class, page);
        WebView webView = (WebView) web.findViewById(R.id.webView);
        assertEquals(page.getStringExtra("urlExtra"), shadowOf(webView).getLastLoadedUrl());
        assertEquals("MY CONTRIBUTIONS", web.getActionBar().getTitle());
        // The loader covers the page until the client reports it finished.
        assertEquals(View.VISIBLE, web.findViewById(R.id.loader_layout).getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page.getStringExtra("urlExtra"));
        assertEquals(View.GONE, web.findViewById(R.id.loader_layout).getVisibility());
        // With no history to go back through, back finishes the screen.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void theContributePromptOpensTheFormAndNotRightNowReturns() throws Exception {
        RegistrationActivity prompt = registrationScreen(RegistrationActivity.CONTRIB).get();
        click(prompt, R.id.contribute_button);
        Intent form = nextStarted(prompt);
        // The prompt's form URL carries no query, unlike the drawer pages.
        assertEquals(portal.origin() + "/berlin/contributions/new", form.getStringExtra("urlExtra"));

        WebViewActivity web = start(WebViewActivity.class, form);
        // Opened from the prompt, the web screen has no action bar.
        assertNull(web.getActionBar());
        assertEquals(form.getStringExtra("urlExtra"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // "Not right now" continues to the creators screen.
        click(prompt, R.id.not_right_now);
        assertEquals(MainActivity.class.getName(), nextStarted(prompt).getComponent().getClassName());
    }

    @Test
    public void theEventSiteKeepsItsOwnPagesAndSendsOtherSitesOutside() throws Exception {
        MainWebViewActivity site = start(MainWebViewActivity.class, null);
        WebView webView = (WebView) site.findViewById(R.id.webView);
        assertEquals("https://www.eventsite.example/mobile", shadowOf(webView).getLastLoadedUrl());
        // The splash covers the site until five seconds of main-looper time have passed.
        assertEquals(View.VISIBLE, site.findViewById(R.id.splash_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, site.findViewById(R.id.splash_layout).getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // False keeps a URL in the web view: the site's mobile pages and the Facebook login steps,
        // so sign-in stays inside the app.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.eventsite.example/mobile/program"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.eventsite.example/auth/facebook"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.facebook.com/v2.0/dialog/oauth?x=1"));
        // True sends a URL outside as an ACTION_VIEW intent: pages of the site outside /mobile and
        // other Facebook pages.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.eventsite.example/about"));
        assertEquals("https://www.eventsite.example/about", nextStarted(site).getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.facebook.com/festival"));
        assertEquals(Intent.ACTION_VIEW, nextStarted(site).getAction());

        // Back steps through web history while there is any, and only then finishes the screen.
        shadowOf(webView).setCanGoBack(true);
        site.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        site.onBackPressed();
        assertTrue(site.isFinishing());
    }

    @Test
    public void withoutNetworkTheEventSiteShowsTheRetryMessageAndReloadsOnceItIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        ActivityController<MainWebViewActivity> controller = Robolectric.buildActivity(MainWebViewActivity.class).setup();
        MainWebViewActivity site = controller.get();
        WebView webView = (WebView) site.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.eventsite.example/mobile");

        // Without a network, the next check five seconds on shows the retry message and does not
        // reload yet.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, site.findViewById(R.id.loader_layout).getVisibility());
        assertEquals("No internet connection. Retrying....", text(site.getWindow().getDecorView(), R.id.loader_message));
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        // Once the network is back, the next check reloads the page once and the message returns
        // to "Loading...".
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals("Loading...", text(site.getWindow().getDecorView(), R.id.loader_message));

        // Once the screen is gone, so is its check.
        controller.pause().stop().destroy();
        // After destroy no more checks run, so losing the network again leaves the message
        // unchanged.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Loading...", text(site.getWindow().getDecorView(), R.id.loader_message));
    }

    @Test
    public void theEventListShowsTheCachedScheduleAndItsLinksOpenTheWebView() throws Exception {
        Activity host = host(new EventListFragment());
        ListView events = (ListView) host.findViewById(android.R.id.list);
        // The adapter is set only when the schedule has loaded, so the test waits for it.
        waitFor(() -> events.getAdapter() != null);
        View opening = row(events, 0);
        assertEquals("Opening night", text(opening, R.id.event_name));
        // Times show as a start-end range or as a single time.
        assertEquals("7pm-11pm", text(opening, R.id.time));
        assertEquals("9am", text(row(events, 1), R.id.time));
        // An event's link opens the web screen with that event's page and the header hidden.
        opening.findViewById(R.id.link).performClick();
        Intent page = nextStarted(host);
        assertEquals("https://www.eventsite.example/mobile/events/opening", page.getStringExtra("urlExtra"));
        assertFalse(page.getBooleanExtra("showHeaderExtra", true));

        Activity again = host(new EventListFragment());
        ListView cached = (ListView) again.findViewById(android.R.id.list);
        waitFor(() -> cached.getAdapter() != null);
        // A second fragment shows the same two events while the schedule was fetched once, so it
        // read the cache.
        assertEquals(2, cached.getAdapter().getCount());
        assertEquals(1, Collections.frequency(portal.requests(), "GET /schedule/general"));

        // A cached empty schedule shows the no_events message.
        OSState.setCachedEvents(app, Collections.<Event>emptyList());
        Activity empty = host(new EventListFragment());
        waitFor(() -> empty.findViewById(R.id.empty_message_layout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_events), text(empty.getWindow().getDecorView(), R.id.empty_message));
    }

    @Test
    public void withoutThePortalTheEventListSaysThereAreNoneAndLeavingItDropsTheAnswer() throws Exception {
        // With the portal down, the list ends in the no_events message.
        portal.setAvailable(false);
        Activity offline = host(new EventListFragment());
        waitFor(() -> offline.findViewById(R.id.empty_message_layout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_events), text(offline.getWindow().getDecorView(), R.id.empty_message));

        portal.setAvailable(true);
        // Tasks are held while the fragment is added and its screen left; the schedule answer
        // arriving afterwards still fills the cache with two events.
        List<Runnable> held = holdTasks();
        ActivityController<Activity> leaving = Robolectric.buildActivity(Activity.class).setup();
        leaving.get().getFragmentManager().beginTransaction().add(android.R.id.content, new EventListFragment()).commitNow();
        answerAfterLeaving(held, leaving);
        assertEquals(2, OSState.getCachedEvents(app).size());
    }

    @Test
    public void theInfoScreenOffersAccountLinksOnlyWithoutATokenAndItsButtonsNavigate() throws Exception {
        Activity info = host(new InfoFragment());
        // Without a token the register button is shown; it and the sign-in link both open
        // RegistrationActivity, the link asking for the SIGNIN phase.
        assertEquals(View.VISIBLE, info.findViewById(R.id.register_btn).getVisibility());
        click(info, R.id.register_btn);
        assertEquals(RegistrationActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        click(info, R.id.signin_link);
        assertEquals(RegistrationActivity.SIGNIN, nextStarted(info).getIntExtra(RegistrationActivity.PHASE_KEY, 0));
        click(info, R.id.creators_btn);
        assertEquals(MainActivity.class.getName(), nextStarted(info).getComponent().getClassName());

        // After signing in, the register button, sign-in link and the text beside it are all
        // hidden.
        signIn("ida@example.org", "registered");
        Activity signedIn = host(new InfoFragment());
        assertEquals(View.GONE, signedIn.findViewById(R.id.register_btn).getVisibility());
        assertEquals(View.GONE, signedIn.findViewById(R.id.signin_link).getVisibility());
        assertEquals(View.GONE, signedIn.findViewById(R.id.already_have_account_text).getVisibility());
    }

    /** Hosts the fragment in a plain activity, as nothing in the app hosts it. */
    private static Activity host(Fragment fragment) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow adds the fragment at once, so its views can be found as soon as host returns.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }
}
