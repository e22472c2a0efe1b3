/*
 * Drives the account flows end to end against the portal, running activities and tasks under
 * Robolectric: register, log in, log out, verify the device, check in, and leave a screen while
 * its request is still running. Each test sets up portal users or signed-in state through AppTest
 * helpers, then taps views and waits on the main looper. It asserts on the intents started, the
 * toasts shown, the OSState flags and the user status the portal records. Because AppTest resets
 * the portal and OSState's static fields before each test, the tests do not depend on each other's
 * state.
 */
package com.lanriza.OneSpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.lanriza.OneSpark.Service.ServiceConstants;
import com.lanriza.OneSpark.activities.MainActivity;
import com.lanriza.OneSpark.activities.RegistrationActivity;
import com.lanriza.OneSpark.activities.WebViewActivity;
import com.lanriza.OneSpark.state.OSState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

public class AccountTest extends AppTest {

    /**
     * This is the same application instance the activities use, so OSState calls made with it see
     * the preferences the screens wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registeringStoresTheUserAndReturnsToTheCreators() throws Exception {
        RegistrationActivity register = start(RegistrationActivity.class, null);
        fill(register, R.id.email, "ida@example.org");
        fill(register, R.id.password, "secret1");
        fill(register, R.id.password_confirm, "secret1");
        click(register, R.id.register_button);

        // nextStarted runs the looper until the task's answer has been handled, so the later
        // OSState checks see the stored session.
        assertEquals(MainActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertTrue(OSState.isRegistered(app));
        assertEquals("ida@example.org", OSState.getUser(app).getEmail_address());
        // The portal records the new user, which shows the request reached it and was not only
        // stored locally.
        assertEquals("registered", portal.statusOf("ida@example.org"));
    }

    @Test
    public void registeringShowsThePortalsFieldMessagesAndStoresNothing() throws Exception {
        // A user added beforehand makes the email already taken. Password "abc" adds the
        // minimum-length error, so the toast joins both errors as "Field:message" lines.
        portal.addUser("ida@example.org", "secret1", "registered", false);
        RegistrationActivity register = start(RegistrationActivity.class, null);
        fill(register, R.id.email, "ida@example.org");
        fill(register, R.id.password, "abc");
        fill(register, R.id.password_confirm, "abc");
        click(register, R.id.register_button);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Email:has already been taken\nPassword:is too short (minimum is 6 characters)\n",
                ShadowToast.getTextOfLatestToast());

        fill(register, R.id.email, "new@example.org");
        fill(register, R.id.password, "secret1");
        fill(register, R.id.password_confirm, "secret2");
        click(register, R.id.register_button);
        // The latest toast is already non-null from the first attempt, so the wait counts toasts
        // until the second one appears.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Password:doesn't match confirmation\n", ShadowToast.getTextOfLatestToast());
        // Failed registrations leave both the local user and the portal's record empty.
        assertNull(OSState.getUser(app));
        assertNull(portal.statusOf("new@example.org"));
    }

    @Test
    public void loggingInFromTheSignInLinkStoresTheSessionAndTheMenuFitsIt() throws Exception {
        portal.addUser("ida@example.org", "secret1", "verified", true);
        RegistrationActivity register = start(RegistrationActivity.class, null);
        click(register, R.id.signin_link);
        Intent signIn = nextStarted(register);
        // The sign-in link must ask for the SIGNIN phase; that intent is then used to start the
        // login screen.
        assertEquals(RegistrationActivity.SIGNIN, signIn.getIntExtra(RegistrationActivity.PHASE_KEY, -1));

        RegistrationActivity logIn = start(RegistrationActivity.class, signIn);
        fill(logIn, R.id.email, "ida@example.org");
        fill(logIn, R.id.password, "secret1");
        // The login form reuses the register_button id for its submit button.
        click(logIn, R.id.register_button);

        assertEquals(MainActivity.class.getName(), nextStarted(logIn).getComponent().getClassName());
        assertTrue(OSState.isRegistered(app));
        // The flags follow the portal user: status "verified" sets isVerified, and addUser's last
        // argument here is true, which the test pairs with isContributionSetup.
        assertTrue(OSState.isVerified(app));
        assertFalse(OSState.isCheckedIn(app));
        assertTrue(OSState.isContributionSetup(app));
        MainActivity main = start(MainActivity.class, null);
        Menu menu = new PopupMenu(main, main.findViewById(R.id.pager)).getMenu();
        main.onCreateOptionsMenu(menu);
        // A verified user who has not checked in is offered the check-in item.
        assertNotNull(menu.findItem(R.id.action_check_in));
    }

    @Test
    public void theLogInFormRefusesAWrongPasswordAndLinksToForgotPasswordAndBack() throws Exception {
        portal.addUser("ida@example.org", "secret1", "registered", false);
        RegistrationActivity logIn = registrationScreen(RegistrationActivity.SIGNIN).get();
        fill(logIn, R.id.email, "ida@example.org");
        fill(logIn, R.id.password, "wrong");
        click(logIn, R.id.register_button);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A wrong password shows login_incorrect and stores no user.
        assertEquals(logIn.getString(R.string.login_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(OSState.getUser(app));

        click(logIn, R.id.forgot_pw_link);
        Intent forgot = nextStarted(logIn);
        assertEquals(WebViewActivity.class.getName(), forgot.getComponent().getClassName());
        // The extra keys are given as literal strings, and the URL is checked only up to its query
        // string.
        assertTrue(forgot.getStringExtra("urlExtra").startsWith(portal.origin() + "/berlin" + ServiceConstants.FORGOTPW_PATH + "?"));
        assertEquals("FORGOT PASSWORD", forgot.getStringExtra("titleExtra"));

        click(logIn, R.id.cancel_link);
        assertEquals(MainActivity.class.getName(), nextStarted(logIn).getComponent().getClassName());
    }

    @Test
    public void logoutAndLoginFromTheCreatorsScreenClearTheSessionAndOpenRegistration() throws Exception {
        String token = signIn("ida@example.org", "checked_in");
        // The vote goes straight to the portal service, so the creators screen has to pick it up
        // from the portal.
        OSState.getService().vote("102", token, "en");
        MainActivity main = start(MainActivity.class, null);
        creatorList(main);
        // Waiting for votedFor ensures there is a local vote record for logout to clear.
        waitFor(() -> OSState.votedFor(app, "102"));
        pickFromDrawer(main, "Logout");
        assertRegistrationOpened(main);
        assertNull(OSState.getUser(app));
        assertFalse(OSState.isCheckedIn(app));
        assertNull(OSState.getCachedCreators(app));
        // Logout clears the user, the checked-in flag, the cached creators and the stored votes.
        assertFalse(OSState.votedFor(app, "102"));

        MainActivity loggedOut = start(MainActivity.class, null);
        pickFromDrawer(loggedOut, "Login / Register");
        assertRegistrationOpened(loggedOut);

        signIn("ida@example.org", "registered");
        MainActivity again = start(MainActivity.class, null);
        // The action_example menu item also ends the session and opens registration, as the later
        // assertion on the user shows.
        shadowOf(again).clickMenuItem(R.id.action_example);
        assertRegistrationOpened(again);
        assertNull(OSState.getUser(app));
    }

    @Test
    public void verifyingTheDeviceShowsSuccessAndStoresTheFlag() throws Exception {
        // The device id is part of what the verification request sends. With this value the portal
        // accepts it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        signIn("ida@example.org", "registered");
        RegistrationActivity verify = start(RegistrationActivity.class, fromMenu(R.id.action_verify));
        click(verify, R.id.verify_button);
        waitFor(() -> verify.findViewById(R.id.verify_success_layout).getVisibility() == View.VISIBLE);

        // On success, the form panel is hidden and the success panel is shown.
        assertEquals(View.GONE, verify.findViewById(R.id.verify_layout).getVisibility());
        assertTrue(OSState.isVerified(app));
        assertEquals("verified", portal.statusOf("ida@example.org"));
    }

    @Test
    public void aRefusedVerificationShowsTheFailPanelAndTryAgainSendsAgain() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        signIn("ida@example.org", "registered");
        RegistrationActivity verify = start(RegistrationActivity.class, fromMenu(R.id.action_verify));
        click(verify, R.id.verify_button);
        waitFor(() -> verify.findViewById(R.id.verify_error_layout).getVisibility() == View.VISIBLE);
        click(verify, R.id.try_verify_button);
        // Two POST /verifications prove that try-again sent a new request. Checking the error
        // panel again waits for the second answer to be shown.
        waitFor(() -> Collections.frequency(portal.requests(), "POST /verifications") == 2
                && verify.findViewById(R.id.verify_error_layout).getVisibility() == View.VISIBLE);

        assertFalse(OSState.isVerified(app));
        assertEquals("registered", portal.statusOf("ida@example.org"));
    }

    @Test
    public void checkingInInsideTheFestivalShowsSuccessThenTheContributePrompt() throws Exception {
        signIn("ida@example.org", "verified");
        // These coordinates are the point the portal counts as inside the festival.
        locateAt(52.52, 13.40);
        RegistrationActivity checkIn = start(RegistrationActivity.class, fromMenu(R.id.action_check_in));
        click(checkIn, R.id.checkin_button);
        waitFor(() -> checkIn.findViewById(R.id.verify_success_layout).getVisibility() == View.VISIBLE);

        assertTrue(OSState.isCheckedIn(app));
        assertTrue(OSState.isVerified(app));
        assertEquals("checked_in", portal.statusOf("ida@example.org"));
        click(checkIn, R.id.success_creators_link);
        assertEquals(MainActivity.class.getName(), nextStarted(checkIn).getComponent().getClassName());
        click(checkIn, R.id.contribute_button);
        // The contribute tap replaces a fragment. executePendingTransactions applies it before the
        // lookup of not_right_now.
        checkIn.getFragmentManager().executePendingTransactions();
        assertNotNull(checkIn.findViewById(R.id.not_right_now));
    }

    @Test
    public void checkingInOutsideTheFestivalOrWhileItIsOffShowsTheFailPanel() throws Exception {
        signIn("ida@example.org", "verified");
        // This point lies outside the portal's festival area, so check-in fails and the status
        // stays "verified".
        locateAt(48.14, 11.58);
        RegistrationActivity outside = start(RegistrationActivity.class, fromMenu(R.id.action_check_in));
        click(outside, R.id.checkin_button);
        waitFor(() -> outside.findViewById(R.id.verify_error_layout).getVisibility() == View.VISIBLE);
        assertFalse(OSState.isCheckedIn(app));
        assertEquals("verified", portal.statusOf("ida@example.org"));

        OSState.setCheckinFeature(app, false);
        RegistrationActivity off = registrationScreen(RegistrationActivity.PHASE_THREE).get();
        click(off, R.id.checkin_button);
        waitFor(() -> off.findViewById(R.id.verify_error_layout).getVisibility() == View.VISIBLE);
        // Only the first check-in reached the portal. With the feature switched off, the second
        // screen shows the fail panel without sending a request.
        assertEquals(1, Collections.frequency(portal.requests(), "POST /check_in"));
        click(off, R.id.fail_creators_link);
        assertEquals(MainActivity.class.getName(), nextStarted(off).getComponent().getClassName());
        click(off, R.id.just_contribute_link);
        off.getFragmentManager().executePendingTransactions();
        assertNotNull(off.findViewById(R.id.not_right_now));
    }

    @Test
    public void leavingAnAccountScreenWhileItsRequestRunsDropsTheAnswer() throws Exception {
        portal.addUser("ida@example.org", "secret1", "verified", false);
        ActivityController<RegistrationActivity> logIn = registrationScreen(RegistrationActivity.SIGNIN);
        // holdTasks must be called before the click so the task is captured. answerAfterLeaving
        // then runs it and destroys the screen before onPostExecute can run.
        List<Runnable> held = holdTasks();
        fill(logIn.get(), R.id.email, "ida@example.org");
        fill(logIn.get(), R.id.password, "secret1");
        click(logIn.get(), R.id.register_button);
        answerAfterLeaving(held, logIn);
        // The login answer is dropped, so no session is stored even though the portal accepted the
        // credentials.
        assertNull(OSState.getUser(app));

        ActivityController<RegistrationActivity> register = registrationScreen(RegistrationActivity.PHASE_ONE);
        held = holdTasks();
        fill(register.get(), R.id.email, "max@example.org");
        fill(register.get(), R.id.password, "secret1");
        fill(register.get(), R.id.password_confirm, "secret1");
        click(register.get(), R.id.register_button);
        answerAfterLeaving(held, register);
        // The register call still reached the portal; only the answer's handling on screen was
        // skipped.
        assertEquals("registered", portal.statusOf("max@example.org"));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        signIn("eve@example.org", "registered");
        ActivityController<RegistrationActivity> verify = registrationScreen(RegistrationActivity.PHASE_TWO);
        held = holdTasks();
        click(verify.get(), R.id.verify_button);
        answerAfterLeaving(held, verify);
        // The same pattern applies to verify and check-in: the portal changes its status even
        // though the screen is gone.
        assertEquals("verified", portal.statusOf("eve@example.org"));

        OSState.setCheckinFeature(app, true);
        locateAt(52.52, 13.40);
        ActivityController<RegistrationActivity> checkIn = registrationScreen(RegistrationActivity.PHASE_THREE);
        held = holdTasks();
        click(checkIn.get(), R.id.checkin_button);
        answerAfterLeaving(held, checkIn);
        assertEquals("checked_in", portal.statusOf("eve@example.org"));
    }

    /** Starts the creators screen, waits for the portal's features, and picks the menu item. */
    private Intent fromMenu(int itemId) throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Waiting for isVotingOn ensures the features fetch has updated OSState before the menu
        // item is clicked.
        waitFor(() -> OSState.isVotingOn(app));
        shadowOf(main).clickMenuItem(itemId);
        return nextStarted(main);
    }

    private void locateAt(double latitude, double longitude) {
        // Both location permissions are granted, the network provider is enabled, and only that
        // provider's last known fix is set to the given point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private static void assertRegistrationOpened(MainActivity main) throws Exception {
        Intent intent = nextStarted(main);
        assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(RegistrationActivity.PHASE_ONE, intent.getIntExtra(RegistrationActivity.PHASE_KEY, -1));
        // Both the logout and login paths finish the creators screen after opening registration at
        // PHASE_ONE.
        assertTrue(main.isFinishing());
    }
}
