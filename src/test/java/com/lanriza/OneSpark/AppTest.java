package com.lanriza.OneSpark;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanriza.OneSpark.activities.RegistrationActivity;
import com.lanriza.OneSpark.models.OSUser;
import com.lanriza.OneSpark.state.OSState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import portal.FestivalPortal;

/**
 * Runs the app against the portal stand-in, which starts once and is reset before each test, as
 * are OSState's static caches (the preferences are new for each test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static FestivalPortal portal;

    @Before
    public void resetPortalAndState() throws Exception {
        if (portal == null) {
            portal = new FestivalPortal().start();
            System.setProperty("onespark.portal", portal.origin());
        }
        portal.reset();
        Object[] initial = {"user", null, "service", null, "voteQueue", null, "votes", null,
                "creatorLastUpdate", -1L, "eventLastUpdate", -1L, "markerLastUpdate", -1L,
                "lastFeatureUpdateTime", 0L, "lastVotedTime", 0L};
        for (int i = 0; i < initial.length; i += 2) {
            Field field = OSState.class.getDeclaredField((String) initial[i]);
            field.setAccessible(true);
            field.set(null, initial[i + 1]);
        }
    }

    /** Runs the main looper, while background tasks go on, until done holds. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Holds the background tasks started from now on, to run them when the test chooses. */
    protected static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks here, one after another; their answers wait for the main looper. */
    protected static void runHeld(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            task.run();
        }
    }

    /** Runs the held tasks, then leaves the screen before their answers reach it. */
    protected static void answerAfterLeaving(List<Runnable> held, ActivityController<?> screen) {
        runHeld(held);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a user in as LogInFragment stores one: a token and the flags for its status. */
    protected static String signIn(String email, String status) throws Exception {
        String token = portal.addUser(email, "secret1", status, false);
        OSUser user = new OSUser();
        user.setEmail_address(email);
        user.setToken(token);
        OSState.setUser(RuntimeEnvironment.getApplication(), user);
        OSState.putPreferenceBoolean(RuntimeEnvironment.getApplication(), OSState.USER_VERIFIED_KEY, "verified".equals(status));
        OSState.putPreferenceBoolean(RuntimeEnvironment.getApplication(), OSState.USER_CHECKED_IN_KEY, "checked_in".equals(status));
        waitFor(() -> OSState.getUserJSON(RuntimeEnvironment.getApplication()) != null);
        return token;
    }

    /** The creators list of a started MainActivity, once it has loaded. */
    protected static ListView creatorList(Activity main) throws Exception {
        final ListView list = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The row of the list's item at position, as the adapter binds it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Sets up the registration screen at the given phase. */
    protected static ActivityController<RegistrationActivity> registrationScreen(int phase) {
        Intent intent = new Intent().putExtra(RegistrationActivity.PHASE_KEY, phase);
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup();
    }

    /** Waits for the activity to start another one, and gives its intent. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void pickFromDrawer(Activity main, String title) {
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (title.equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    protected static void fill(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
