/*
 * Shows a contribute prompt. Its button opens the contribute web form through
 * UserActions.doWebviewNav, and its "not right now" link returns to MainActivity with activities
 * above it cleared. It binds the same four state layouts as the check-in screen, and the helpers
 * below switch which one shows.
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
import com.lanriza.OneSpark.Service.ServiceConstants;
import com.lanriza.OneSpark.actions.UserActions;
import com.lanriza.OneSpark.activities.MainActivity;
import com.lanriza.OneSpark.state.OSState;

public class ContributeFragment extends Fragment {
	
 	  	
	/**
	 * These are bound in onCreateView. The visibility helpers dereference them, so those helpers
	 * need the view created first.
	 */
	private View progressView;
	private View successView;
	private View failView;
	private View mainView;

    
	public ContributeFragment() {
		

	}
  	
	
  	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contribute, container, false);
		     					           
		
		Button contribBtn = (Button)rootView.findViewById(R.id.contribute_button);
		contribBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The form address is the configured web base plus CONTRIBUTE_PATH.
				UserActions.doWebviewNav(getActivity(), ServiceConstants.getWebUrlBase()
   	    			+ ServiceConstants.CONTRIBUTE_PATH, false, null);
			}
		});
		
		TextView notRightNowLink = (TextView)rootView.findViewById(R.id.not_right_now);
		notRightNowLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   	launchCreators();
			}
		});
		
		progressView = rootView.findViewById(R.id.login_progress);
		successView = rootView.findViewById(R.id.verify_success_layout);
		failView = rootView.findViewById(R.id.verify_error_layout);
		mainView = rootView.findViewById(R.id.verify_layout);
		
		return rootView;
   	}
    
 	
    
  	
    /**
     * Hides the other three layouts so only the progress indicator shows.
     */
    private void setupProgress(){
    	mainView.setVisibility(View.GONE);
		failView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);	
		successView.setVisibility(View.GONE);
    }
    
    /**
     * Shows only the success layout and persists USER_VERIFIED_KEY as true through OSState.
     */
    private void setupSuccess(){
    	mainView.setVisibility(View.GONE);
		failView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);	
		successView.setVisibility(View.VISIBLE);
		
		OSState.putPreferenceBoolean(getActivity(), OSState.USER_VERIFIED_KEY, true);
    }
    
    private void setupFail(){
    	mainView.setVisibility(View.GONE);
		successView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);	
		failView.setVisibility(View.VISIBLE);
    }
    
    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is reused and the
     * activities above it are finished.
     */
    private void launchCreators(){
    	Intent myIntent = new Intent(getActivity(), MainActivity.class);
	   	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   	startActivity(myIntent);
    }
    
   
}
