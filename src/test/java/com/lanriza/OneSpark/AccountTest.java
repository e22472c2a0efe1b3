package com.lanriza.OneSpark;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.lanriza.OneSpark.activities.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void signInPhaseShowsTheLogInForm() {
        Intent intent = new Intent().putExtra(RegistrationActivity.PHASE_KEY, RegistrationActivity.SIGNIN);
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        assertNotNull(activity.findViewById(R.id.email));
        assertNotNull(activity.findViewById(R.id.forgot_pw_link));
    }
}
