/*
 * Builds the info screen, whose buttons open the main creators screen or the registration flow,
 * either at its default step or at the sign-in step. The registration and sign-in controls are
 * shown only when no stored user token is found.
 */
package com.lanriza.OneSpark.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.activities.MainActivity;
import com.lanriza.OneSpark.activities.RegistrationActivity;
import com.lanriza.OneSpark.state.OSState;

/**
 * Info screen with links to registration, sign-in and the creators list.
 */
public class InfoFragment extends Fragment {

    public InfoFragment() {
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView = inflater.inflate( R.layout.fragment_info,
                container, false );

        Button registerBtn = (Button) rootView.findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                launchRegister();
            }
        });

        Button creatorsBtn = (Button) rootView.findViewById(R.id.creators_btn);
        creatorsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                launchCreators();
            }
        });

        // This prompt is shown or hidden together with the sign-in link.
        TextView haveAccountText = (TextView) rootView.findViewById(R.id.already_have_account_text);
        TextView signinLink = (TextView) rootView.findViewById(R.id.signin_link);
        signinLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                launchSignIn();
            }
        });

        // Any exception while reading the stored user's token is treated as signed out, so the
        // registration controls are shown.
        try {
            // A non-null token means a signed-in user, so register, sign-in and the account prompt
            // are hidden.
            if (OSState.getUser(getActivity()).getToken() != null) {
                registerBtn.setVisibility(View.GONE);
                signinLink.setVisibility(View.GONE);
                haveAccountText.setVisibility(View.GONE);
            } else {
                registerBtn.setVisibility(View.VISIBLE);
                signinLink.setVisibility(View.VISIBLE);
                haveAccountText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            registerBtn.setVisibility(View.VISIBLE);
            signinLink.setVisibility(View.VISIBLE);
            haveAccountText.setVisibility(View.VISIBLE);
        }



        return rootView;
    }

    private void launchCreators() {
        Intent myIntent = new Intent( getActivity(), MainActivity.class );
        // CLEAR_TOP closes the activities above an existing MainActivity in the task, so returning
        // does not leave the info screen beneath it.
        myIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity( myIntent );
    }

    /**
     * Opens registration at its default step; launchSignIn opens the same activity with a phase
     * extra instead.
     */
    public void launchRegister() {
        Intent intent = new Intent(getActivity(), RegistrationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    public void launchSignIn() {
        Intent intent = new Intent(getActivity(), RegistrationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // phase 3 opens the login step
        intent.putExtra(RegistrationActivity.PHASE_KEY, RegistrationActivity.SIGNIN);
        startActivity(intent);
    }
}
