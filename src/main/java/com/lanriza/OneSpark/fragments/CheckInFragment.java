/*
 * Shows a check-in screen. It reads the device's last known location once when the view is built,
 * and sends it with the user's token and language to the service on a background task when either
 * check-in button is pressed. Four sub-layouts (main, progress, success, fail) are toggled so that
 * one shows at a time. setupProgress runs before the task starts, and onPostExecute picks success
 * or fail from words in the service's reply text. A success stores both the checked-in and
 * verified preference flags, while the other links open the host's contribute step or return to
 * MainActivity.
 */
package com.lanriza.OneSpark.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.activities.MainActivity;
import com.lanriza.OneSpark.activities.RegistrationActivity;
import com.lanriza.OneSpark.state.OSState;

public class CheckInFragment extends Fragment {
	private Location location;
	private boolean canGetLocation;
	private LocationManager locationManager;
	private boolean isGPSEnabled;
	private boolean isNetworkEnabled;
	/**
	 * Coordinates are kept as text and sent exactly as stored. Both stay "0" when no provider has
	 * a cached fix, for example when both providers are disabled.
	 */
	private String lat = "0";
	private String lng = "0";
 	  	
	/**
	 * These are bound in onCreateView. The setup methods dereference them, so attemptCheckin only
	 * works once the view exists.
	 */
	private View progressView;
	private View successView;
	private View failView;
	private View mainView;

    
	public CheckInFragment() {
		
	}
  	
	/**
	 * Reads only cached fixes through getLastKnownLocation and requests no updates, so it can
	 * return null even with a provider enabled. The network fix is tried first, and GPS only when
	 * that left location null. Any found fix is also written into lat and lng. An exception, such
	 * as the SecurityException thrown without location permission, is printed and the current
	 * field value is returned.
	 */
	public Location getLocation(){
		try{
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  
  
            if (!isGPSEnabled && !isNetworkEnabled){
            	
            }else{
                // This is set when either provider is enabled, whether or not a fix is actually
                // found.
                this.canGetLocation = true;
                if (isNetworkEnabled){
                	Log.d("Network", "Network");
                	if (locationManager != null){
                		location = locationManager
                				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                		if (location != null){
                			lat = location.getLatitude() + "";
                			lng = location.getLongitude() + "";
                		}
                	}
                }
               
                // Fall back to GPS only when the network provider gave no location
                if (isGPSEnabled){
                	if (location == null){
                		Log.d("GPS Enabled", "GPS Enabled");
                		if (locationManager != null){
                			location = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                			if (location != null){
                				lat = location.getLatitude() + "";
                    			lng = location.getLongitude() + "";
                			}
                		}
                	}
                }
            }
		}catch(Exception e){
			e.printStackTrace();
		}
         
        return location;
    }
  	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_checkin, container, false);
		      
		// getLocation has already filled lat and lng. Here only the null case matters: it shows a
		// toast and leaves the "0" defaults in place.
		location = getLocation();					
		if(location != null){
			lat = location.getLatitude() + "";
			lng = location.getLongitude() + "";
		}else{
			Toast.makeText(getActivity(), "Location was null defaulting....", Toast.LENGTH_LONG).show();
		}
		
		Button checkinBtn = (Button)rootView.findViewById(R.id.checkin_button);
		checkinBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   	attemptCheckin();  
			}
		});
		
		// Same handler as the check-in button, so pressing it repeats the whole check-in.
		Button retryCheckinBtn = (Button)rootView.findViewById(R.id.try_checkin_button);
		retryCheckinBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   	attemptCheckin();  
			}
		});
		
		Button contribBtn = (Button)rootView.findViewById(R.id.contribute_button);
		contribBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   	doContrib();
			}
		});
		
		TextView contribLink = (TextView)rootView.findViewById(R.id.just_contribute_link);
		contribLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   	doContrib();
			}
		});
		
		TextView successLaterLink = (TextView)rootView.findViewById(R.id.success_creators_link);
		successLaterLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   	launchCreators();
			}
		});
		
		TextView failLater = (TextView)rootView.findViewById(R.id.fail_creators_link);
		failLater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   	launchCreators();
			}
		});
		
		progressView = rootView.findViewById(R.id.login_progress);
		successView = rootView.findViewById(R.id.verify_success_layout);
		failView = rootView.findViewById(R.id.verify_error_layout);
		mainView = rootView.findViewById(R.id.verify_layout);
		
		// Sent every time the view is created, not once per check-in.
		OSState.trackEvent(getActivity(), "Checkin", "Checkin", "Checkin", "Checkin");    
		return rootView;
   	}
    
 	
    /**
     * The progress layout is shown before the request starts. A fresh task is built on each press
     * because an AsyncTask instance can be executed only once.
     */
    public void attemptCheckin() {
    	setupProgress();
    	CheckInTask mCheckInTask =  new CheckInTask(); 	  	
    	mCheckInTask.execute();
    }
      
    private class CheckInTask extends AsyncTask<String, Void, String> {
		
    	@Override
		protected void onPreExecute(){}
		
		@Override
		protected String doInBackground(String... params){
			String result = null;
			try{	
				// When check-in is off, a fixed message is returned. It contains none of the words
				// onPostExecute looks for, so it ends in setupFail.
				if(!OSState.isCheckInOn(getActivity())){
					result = "not ready for checkin";
				}else{
					Log.i("CheckInFragment", "Checkin email: " +OSState.getUser(getActivity()).getEmail_address());
		 			
					// Uses lat and lng as they stand when the task runs. Any exception leaves
					// result null.
					result = OSState.getService().checkIn(OSState.getUser(getActivity()).getToken(), lat, lng, 
							OSState.getLanguage(getActivity())).getResponse();
				}	 			
			}catch (Exception e){
				e.printStackTrace();
			}		
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Void... values){}
		
		@Override
		protected void onPostExecute(final String result) {
			Log.i("CheckInFragment", "Checkin Result: " +result);
			// The screen may have been left while the request ran.
			if(getActivity() == null){
				return;
			}
			
			// Matching is a case-insensitive substring test checked in order. A reply like
			// "Already checked in" counts as success just as "Checked in successfully" does. A
			// reply containing "bounds" fails silently, one containing "unavailable" fails and
			// toasts the reply text, and null or anything else fails.
			if(result != null && (result.toLowerCase().contains("successfully") || result.toLowerCase().contains("already"))){
				OSState.putPreferenceBoolean(getActivity(), OSState.USER_CHECKED_IN_KEY, true);
				setupSuccess();
			}else if(result != null && (result.toLowerCase().contains("bounds"))){
				setupFail();
			}else if (result != null && (result.toLowerCase().contains("unavailable"))){
				Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
				setupFail();
			}else{
				setupFail();
			}
			
		}
		
	}
  	
    private void setupProgress(){
    	mainView.setVisibility(View.GONE);
		failView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);	
		successView.setVisibility(View.GONE);
    }
    
    /**
     * Besides showing the success layout, this stores USER_VERIFIED_KEY as true. Together with
     * onPostExecute, a successful check-in sets both flags.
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
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the task
     * instead of stacking a new one on top.
     */
    private void launchCreators(){
    	Intent myIntent = new Intent(getActivity(), MainActivity.class);
	   	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   	startActivity(myIntent);
    }
    
    /**
     * The host must be a RegistrationActivity; any other host makes this cast throw
     * ClassCastException.
     */
    private void doContrib(){
		 
		((RegistrationActivity)getActivity()).setupContribute();
	}
}
