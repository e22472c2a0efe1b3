/*
 * Drives a device verification screen whose layout holds four panels: form, progress, success and
 * error. Each setup method sets all four, so exactly one is visible after it runs. A verify or
 * retry tap calls attemptVerify, which shows the progress panel and runs VerifyTask off the main
 * thread. The task sends the device ID captured in onCreateView with the stored user token and
 * language, and onPostExecute picks the success or error panel from the reply text. The remaining
 * links leave the screen, either for MainActivity or for the host activity's contribute step.
 */
package com.lanriza.OneSpark.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.activities.MainActivity;
import com.lanriza.OneSpark.activities.RegistrationActivity;
import com.lanriza.OneSpark.state.OSState;

public class VerifyFragment extends Fragment {

    /**
     * Panels switched by the setup methods; they are assigned in onCreateView, so attemptVerify
     * must not run before the view exists.
     */
    private View progressView;
    private View successView;
    private View failView;
    private View mainView;
    private boolean onRetry = false;
    /**
     * ANDROID_ID, read on each view creation and sent as the device token by VerifyTask.
     */
    private String deviceId;

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_verify, container, false);

        // Set up the submit button click handler
        Button verifyBtn = (Button) rootView.findViewById(R.id.verify_button);
        // The verify and retry buttons both run attemptVerify, so a retry repeats the whole
        // request from the progress panel onward.
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptVerify();
            }
        });

        // Set up the retry button click handler
        Button retryVerifyBtn = (Button) rootView.findViewById(R.id.try_verify_button);
        retryVerifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptVerify();
            }
        });


        Button creatorsBtn = (Button) rootView.findViewById(R.id.creators_button);
        creatorsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCreators();
            }
        });


        TextView contribLink = (TextView) rootView.findViewById(R.id.just_contribute_link);
        contribLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doContrib();
            }
        });

        // The skip link goes to the same place as the creators button.
        TextView skipLink = (TextView) rootView.findViewById(R.id.not_right_now_link);
        skipLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCreators();
            }
        });


        progressView = rootView.findViewById(R.id.login_progress);
        successView = rootView.findViewById(R.id.verify_success_layout);
        failView = rootView.findViewById(R.id.verify_error_layout);
        mainView = rootView.findViewById(R.id.verify_layout);

        deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Recorded each time the view is created, not on each verify attempt.
        OSState.trackEvent(getActivity(), "Verification", "Verify", "Verify", "Verify");

        return rootView;
    }

    public void attemptVerify(){
        setupProgress();
        // An AsyncTask can execute only once, so each attempt needs a new VerifyTask.
        new VerifyTask().execute();
    }

    private void setupProgress() {
        mainView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
    }

    private void setupSuccess() {
        mainView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        // The verified flag is written only on this success path; a failed attempt leaves any
        // earlier value as it was.
        OSState.putPreferenceBoolean(getActivity(), OSState.USER_VERIFIED_KEY, true);
    }

    private void setupFail() {
        mainView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    private void launchCreators() {
        Intent myIntent = new Intent(getActivity(), MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP removes the activities above it rather
        // than stacking a second copy on top.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

    /**
     * Requires the host activity to be a RegistrationActivity; any other host makes this cast
     * throw ClassCastException.
     */
    private void doContrib() {
        ((RegistrationActivity)getActivity()).setupContribute();
    }

    private class VerifyTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute (){

        }

        /**
         * Any exception from the service call is caught and turns into a null result, which
         * onPostExecute treats as failure.
         */
        protected String doInBackground(String... uname) {
            String result = null;
            try {
                String uniqueDeviceToken = deviceId;

                Log.i("MainActivity", "verify device: " + uniqueDeviceToken);
                // Only the reply's text is kept, and that text alone decides the outcome in
                // onPostExecute.
                result = OSState.getService().verify(uniqueDeviceToken, OSState.getUser(getActivity()).getToken(),
                        OSState.getLanguage(getActivity())).getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onProgressUpdate(Void... progress) {

        }

        protected void onPostExecute(String result) {

            Log.i("MainActivity", "Checkin Result: " + result);
            // The screen may have been left while the request ran.
            if (getActivity() == null) {
                return;
            }

            // Success is a case-sensitive substring match. A reply such as "Device verified
            // successfully" shows the success panel, while "Verification failed", "Successfully
            // done", an empty string or null shows the error panel.
            if (result != null && result.contains("successfully")){
                setupSuccess();
            } else {
                setupFail();
            }

            onRetry = true;
        }
    }


}
