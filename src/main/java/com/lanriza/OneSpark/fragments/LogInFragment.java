/*
 * Shows the login form and signs the user in. attemptLogin copies the typed email and password
 * into fields and starts UserRegisterTask, which calls the service's createSession off the main
 * thread. The task's onPostExecute shows server errors or an incorrect-login message; on success
 * it calls storeSession, which saves the user, token and status flags and hands control back to
 * RegistrationActivity. The host activity must be a RegistrationActivity for that last step.
 */
package com.lanriza.OneSpark.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.Service.ServiceConstants;
import com.lanriza.OneSpark.actions.UserActions;
import com.lanriza.OneSpark.activities.MainActivity;
import com.lanriza.OneSpark.activities.RegistrationActivity;
import com.lanriza.OneSpark.models.OSUser;
import com.lanriza.OneSpark.models.RegistrationResponse;
import com.lanriza.OneSpark.state.OSState;

import retrofit.RetrofitError;

public class LogInFragment extends Fragment {

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    /**
     * Email and password are captured by attemptLogin and read later by the background task and
     * storeSession.
     */
    private String password;
    private String email;
    private String passwordConfirm;


    public LogInFragment() {

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {
        View rootView = inflater.inflate( R.layout.fragment_login,
                container, false );

        Button registerBtn = (Button) rootView.findViewById(R.id.register_button);
        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                attemptLogin();
            }
        });

        TextView forgotPwLink = (TextView) rootView.findViewById(R.id.forgot_pw_link);
        forgotPwLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                doForgotPw();
            }
        });

        TextView cancelLink = (TextView) rootView.findViewById(R.id.cancel_link);
        cancelLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                launchCreators();
            }
        });
        // Set up the login form.
        mEmailView = (AutoCompleteTextView) rootView.findViewById(R.id.email);
        mPasswordView = (EditText) rootView.findViewById(R.id.password);

        mProgressView = rootView.findViewById(R.id.login_progress);

        // Reports a Session/Login event through OSState each time the form's view is created.
        OSState.trackEvent(getActivity(), "Session", "Login", "Login", "Login");

        return rootView;
    }


    public void attemptLogin() {


        // Asks the window to keep the soft keyboard hidden from now on.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        email = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off a background task to perform the user login attempt.
            new UserRegisterTask().execute();
        }
    }

    /**
     * Accepts any text containing "@", e.g. "a@" passes.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }


    /**
     * Requires at least five characters and an exact match with the confirmation, e.g. "abcd"
     * fails, and "abcde" passes only if confirm is also "abcde".
     */
    private boolean isPasswordValid(String password, String confirm) {

        boolean isValid = true;

        if (!(password.length() > 4)) {
            isValid = false;
        }

        if (isValid) {
            isValid = password.equals(confirm);
        }


        return isValid;
    }

    private void doForgotPw() {

        // The reset page path comes from ServiceConstants and opens in a web view titled with the
        // upper-cased forgot-password string.
        String path = ServiceConstants.getForgotPwPath(getActivity());

        UserActions.doWebviewNav(getActivity(), path, true, getResources().getString(R.string.forgot_password).toUpperCase());

    }

    private void launchCreators() {
        Intent myIntent = new Intent( getActivity(), MainActivity.class );
        // CLEAR_TOP closes activities above an existing MainActivity, so cancelling leaves the
        // login screen.
        myIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity( myIntent );
    }

    /**
     * Represents an asynchronous login/register task used to authenticate
     * the user.
     */
    private class UserRegisterTask extends AsyncTask<RegistrationResponse, Void, RegistrationResponse> {



        @Override
        protected RegistrationResponse doInBackground(RegistrationResponse... params) {
            Log.i("this", "signing in email:" + email);


            RegistrationResponse response = null;
            try {
                // The service takes password before email; a RetrofitError is turned into a
                // response instead of escaping the task.
                response = OSState.getService().createSession(password, email, OSState.getLanguage(getActivity()));
            } catch ( RetrofitError e ) {
                e.printStackTrace();
                // The synthetic response carries the HTTP status as text, e.g. "401"; any non-null
                // code later reads as a failed login.
                response = new RegistrationResponse();
                // network errors carry no HTTP response
                response.setCode( e.getResponse() != null ? "" + e.getResponse().getStatus() : "" );
                Log.i("this", "message: "+ e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(RegistrationResponse result) {


            Log.i("RegisterFragment" , "Got response: " + result);
            // The screen may have been left while the request ran.
            if (getActivity() == null) {
                return;
            }

            if (result != null) {
                // Server-reported errors are shown as they come, before the code is checked.
                if (result.hasErrors()) {
                    Toast.makeText(getActivity(), result.getErrors(), Toast.LENGTH_SHORT).show();
                } else {

                    // Any non-null code, including the empty one set for network errors, shows the
                    // incorrect-login message; only a null code counts as success.
                    if (result.getCode() != null ) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.login_incorrect) , Toast.LENGTH_LONG).show();
                    } else {
                        Log.i("RegisterFragment" , "Got response token");

                        // The cast requires the host to be RegistrationActivity; a different host
                        // throws ClassCastException here.
                        storeSession((RegistrationActivity) getActivity(), email, password, result);
                    }
                }
            }

        }


    }

    /**
     * Stores the signed-in user, its token and the flags the response carries, then finishes the
     * registration screen. RegisterFragment stores a new account the same way.
     */
    static void storeSession(RegistrationActivity activity, String email, String password, RegistrationResponse result) {
        // The password is kept on the user object alongside the token from the response.
        OSUser theUser = new OSUser();
        theUser.setEmail_address( email );
        theUser.setPassword(password);
        theUser.setToken(result.getToken());

        // At most one status flag is set per login, with verified taking precedence; neither flag
        // is cleared here for other statuses.
        if (RegistrationResponse.REG_STATUS_VERIFIED.equals(result.getRegistration_status())){
            OSState.putPreferenceBoolean(activity, OSState.USER_VERIFIED_KEY, true);
        } else if  (RegistrationResponse.REG_STATUS_CHECKEDIN.equals(result.getRegistration_status())) {
            OSState.putPreferenceBoolean(activity, OSState.USER_CHECKED_IN_KEY, true);
        }

        OSState.resetData(activity);
        // The contribute flag is written on every login, true or false, after resetData.
        OSState.putPreferenceBoolean(activity, OSState.CONTRIBUTE_STATUS_KEY, result.isReady_to_contribute());

        OSState.setUser(activity, theUser);
        // finishedLogin runs last, after setUser, so the activity sees the stored user.
        activity.finishedLogin();
    }
}
