/*
 * Shows one step of the sign-up flow as a single fragment in R.id.container, chosen by the int
 * PHASE_KEY extra of the launching intent. onCreate maps the phase constants to the setup methods.
 * Each setup method creates its fragment, stores it in daFragment and adds it. finishedLogin sends
 * the user to MainActivity with CLEAR_TOP.
 */
package com.lanriza.OneSpark.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.fragments.CheckInFragment;
import com.lanriza.OneSpark.fragments.ContributeFragment;
import com.lanriza.OneSpark.fragments.LogInFragment;
import com.lanriza.OneSpark.fragments.RegisterFragment;
import com.lanriza.OneSpark.fragments.VerifyFragment;

public class RegistrationActivity extends Activity {

    public static final int PHASE_ONE=0;
    public static final int PHASE_TWO=1;
    public static final int PHASE_THREE=2;
    public static final int SIGNIN=3;
    public static final int CONTRIB=4;
    public static final String PHASE_KEY = "phaseKey";
    /**
     * Holds the fragment added by the latest setup call; each setup method replaces this reference
     * but adds to the container rather than replacing what is there.
     */
    Fragment daFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.onespark_dark_purple)));
        // Defaults to PHASE_ONE, and getInt also returns 0 when the key is absent, so a missing
        // phase shows registration.
        int phase=0;
        try {
            if (getIntent().getExtras() != null) {
                phase = getIntent().getExtras().getInt(PHASE_KEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Skipped on recreation because the FragmentManager restores the fragment it already
        // holds; adding again would place a second fragment in the container.
        if (savedInstanceState == null) {

            // A phase outside 0 to 4 matches no case and leaves the container empty.
            switch (phase) {
                case PHASE_ONE: setupRegister();
                    break;
                case PHASE_TWO: setupVerify();
                    break;
                case PHASE_THREE: setupCheckin();
                    break;
                case SIGNIN: setupSignIn();
                    break;
                case CONTRIB: setupContribute();
                    break;
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.registration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // No item is handled here; every selection goes straight to the superclass.
        return super.onOptionsItemSelected(item);
    }

    public void setupRegister() {
        daFragment = new RegisterFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.container, daFragment)
                .commit();
    }

    public void setupSignIn() {
        daFragment = new LogInFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.container, daFragment)
                .commit();
    }

    public void setupVerify() {
        daFragment = new VerifyFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.container, daFragment)
                .commit();
    }

    public void setupCheckin() {
        daFragment = new CheckInFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.container, daFragment)
                .commit();
    }

    public void setupContribute() {
        daFragment = new ContributeFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.container, daFragment)
                .commit();
    }

    private void launchCreators() {
        Intent myIntent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it, this
        // one included, are finished and that instance receives the intent.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

    /**
     * Public entry point for the end of login; it only launches MainActivity and calls no finish()
     * itself.
     */
    public void finishedLogin() {
        launchCreators();
    }


}
