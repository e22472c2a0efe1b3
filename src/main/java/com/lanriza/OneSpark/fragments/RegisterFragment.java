/*
 * Reads the email and both password fields when the register button is tapped. It then sends them
 * to the portal in a background RegisterTask and handles the answer on the main thread: it shows
 * the portal's field errors, shows a generic failure message, or stores the session through
 * LogInFragment. The three links open the sign-in phase of RegistrationActivity, or open the terms
 * or privacy page in a web view with an upper-cased title.
 */
package com.lanriza.OneSpark.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.Service.ServiceConstants;
import com.lanriza.OneSpark.actions.UserActions;
import com.lanriza.OneSpark.activities.RegistrationActivity;
import com.lanriza.OneSpark.models.RegistrationResponse;
import com.lanriza.OneSpark.state.OSState;

import retrofit.RetrofitError;

/**
 * The register screen (PHASE_ONE). A new account is stored as LogInFragment stores a session.
 */
public class RegisterFragment extends Fragment {

    private EditText mEmailView;
    private EditText mPasswordView;
    private EditText mConfirmView;
    /**
     * The entered text is copied into these fields on the main thread, so doInBackground reads
     * plain strings and never touches the views.
     */
    private String email;
    private String password;
    private String passwordConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);

        mEmailView = (EditText) rootView.findViewById(R.id.email);
        mPasswordView = (EditText) rootView.findViewById(R.id.password);
        mConfirmView = (EditText) rootView.findViewById(R.id.password_confirm);

        rootView.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = mEmailView.getText().toString();
                password = mPasswordView.getText().toString();
                passwordConfirm = mConfirmView.getText().toString();
                // Every tap starts a new task; nothing here stops a second request while one is
                // still running.
                new RegisterTask().execute();
            }
        });

        rootView.findViewById(R.id.signin_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                // CLEAR_TOP, together with the SIGNIN phase, reuses an existing
                // RegistrationActivity in the stack rather than adding another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(RegistrationActivity.PHASE_KEY, RegistrationActivity.SIGNIN);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.terms_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserActions.doWebviewNav(getActivity(), ServiceConstants.getTermsOfUsePath(getActivity()), true,
                        getString(R.string.terms_of_use).toUpperCase());
            }
        });

        rootView.findViewById(R.id.privacy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserActions.doWebviewNav(getActivity(), ServiceConstants.getPrivacyPolicyPath(getActivity()), true,
                        getString(R.string.privacy_policy).toUpperCase());
            }
        });

        return rootView;
    }

    /**
     * Runs the register call off the main thread. doInBackground always returns a response, so
     * onPostExecute never gets null from it.
     */
    private class RegisterTask extends AsyncTask<Void, Void, RegistrationResponse> {

        @Override
        protected RegistrationResponse doInBackground(Void... params) {
            RegistrationResponse response;
            try {
                // The language from OSState is sent along with the credentials.
                response = OSState.getService().register(password, passwordConfirm, email, OSState.getLanguage(getActivity()));
            } catch (RetrofitError e) {
                e.printStackTrace();
                // A failed call becomes a synthetic response whose code carries the failure. A 500
                // answer gives code "500".
                response = new RegistrationResponse();
                // network errors carry no HTTP response
                response.setCode(e.getResponse() != null ? "" + e.getResponse().getStatus() : "");
            }
            return response;
        }

        @Override
        protected void onPostExecute(RegistrationResponse result) {
            // The screen may have been left while the request ran.
            if (getActivity() == null) {
                return;
            }
            // Field errors are checked first. A response is treated as success only when it has no
            // errors and getCode() is null.
            if (result.hasErrors()) {
                Toast.makeText(getActivity(), result.getErrors(), Toast.LENGTH_SHORT).show();
            } else if (result.getCode() != null) {
                Toast.makeText(getActivity(), getString(R.string.register_failed), Toast.LENGTH_LONG).show();
            } else {
                // The cast requires the host to be RegistrationActivity. The email and password
                // entered here are passed along with the portal's answer.
                LogInFragment.storeSession((RegistrationActivity) getActivity(), email, password, result);
            }
        }
    }
}
