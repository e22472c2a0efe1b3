/*
 * Shows one creator's details. newInstance stores the creator as a serializable argument, onCreate
 * starts GetCreatorTask to fetch the full record by entry number, and onCreateView binds the views
 * and fills them from the argument copy. When the fetch returns, the fetched creator replaces the
 * field and updateView refills the fields; a null result shows the empty message instead. The vote
 * and contribute buttons appear according to the checked-in, registered and voting-on state read
 * from OSState. Voting shows a toast, starts VoteTask, broadcasts the entry number and tracks an
 * event, and a reply without "successfully" records and queues the vote locally.
 */
package com.lanriza.OneSpark.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.actions.BroadcastConstants;
import com.lanriza.OneSpark.actions.UserActions;
import com.lanriza.OneSpark.models.BSCreator;
import com.lanriza.OneSpark.state.OSState;
import com.squareup.picasso.Picasso;

/**
 * A fragment representing a single BSCreator detail screen.
 */
public class CreatorDetailFragment extends Fragment {
	
	private static final String ARG_CREATOR_KEY = "creatorKey";
	private OnFragmentInteractionListener mListener;
	private RelativeLayout loaderLayout;
	private RelativeLayout emptyMessageLayout;
	private BSCreator creator;
	/**
	 * Entry number of the most recent vote, shared between doVote and VoteTask. The task reads
	 * this field when it runs rather than keeping its own copy.
	 */
	private String votingCreator;	
	/**
	 * Root view from onCreateView. updateView does nothing while this is still null.
	 */
	View view;
	
	private ImageView facebookImg;
	private ImageView websiteImg;
	private TextView facebookLink;
	private TextView websiteLink;
	private TextView description;
	private TextView seekingValue;
	private TextView seekingDescription;
	private TextView projectTeamValue;
	
	private Button voteButton;
	private Button contributeButton;
	private Button shareButton;
	
	/**
	 * Passing the creator through the arguments Bundle lets the fragment manager restore it when
	 * it re-creates the fragment.
	 */
	public static CreatorDetailFragment newInstance(BSCreator theCreator) {
    	CreatorDetailFragment fragment = new CreatorDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CREATOR_KEY, theCreator);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CreatorDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments or a creator, no fetch runs. onCreateView still dereferences creator,
        // so a creator must always be supplied.
        if (getArguments() != null) {
    		creator = (BSCreator)getArguments().getSerializable(ARG_CREATOR_KEY );	
            if(creator != null){
            	new GetCreatorTask().execute();
            }
        } 
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_creator_detail, container, false);
		loaderLayout = (RelativeLayout) view.findViewById(R.id.loader);
		emptyMessageLayout = (RelativeLayout) view.findViewById(R.id.empty_message_layout);
		
		description = (TextView) view.findViewById(R.id.description_value);
		seekingValue = (TextView) view.findViewById(R.id.seeking_value);
		seekingDescription = (TextView) view.findViewById(R.id.seeking_description);
		projectTeamValue = (TextView) view.findViewById(R.id.project_team_value);
		
		facebookImg = (ImageView) view.findViewById(R.id.facebook_link_img);
		facebookLink = (TextView) view.findViewById(R.id.facebook_link);
		websiteImg = (ImageView) view.findViewById(R.id.website_link_img);
		websiteLink = (TextView) view.findViewById(R.id.website_link);
		
		voteButton = (Button) view.findViewById(R.id.vote_button);		
		// The button is marked selected and relabelled right away, before the server answers.
		// VoteTask later sets the selected state from the actual reply.
		voteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(creator != null){
					doVote(creator.getEntry_number());
					v.setSelected(true);
					((TextView)v).setText(getActivity().getResources().getString(R.string.voted));
				}
			}
		});
		
		contributeButton = (Button) view.findViewById(R.id.contribute_button);		
		contributeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(creator != null){
					UserActions.doContribWeb(getActivity(), creator.getEntry_number());
				}
			}
		});
		
		shareButton = (Button) view.findViewById(R.id.share_button);		
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSharePopup(v);
			}
		});
		
		// The tag holds the creator as it is at this moment. A later fetch replaces the field but
		// not this tag, so the share popup uses the argument copy. Share is hidden only when both
		// share URLs are null.
		shareButton.setTag(creator);
		if(creator.getFacebook_share_url() == null && creator.getTwitter_share_url() == null){
			shareButton.setVisibility(View.GONE);
		}else{
			shareButton.setVisibility(View.VISIBLE);
		}
		
		// One listener serves both links. updateView stores each link's URL in that view's tag.
		View.OnClickListener linkListener = UserActions.getWebViewLinkListener(getActivity());
		facebookLink.setOnClickListener(linkListener);
		websiteLink.setOnClickListener(linkListener);
	
		updateView();
		
		return view;
	}
    
    /**
     * Reads the creator from the button's tag. Item 0 is hidden when the Facebook URL is null;
     * item 1 is hidden only when Facebook is present and Twitter is null, because of the else-if.
     * Any exception is printed and no popup appears.
     */
    public void doSharePopup(View v) {
      	try {
      		final BSCreator c = (BSCreator) v.getTag();
      		if(c != null){
	            PopupMenu popup = new PopupMenu(getActivity(), v);
	            MenuInflater inflater = popup.getMenuInflater();
	            inflater.inflate(R.menu.share, popup.getMenu());
	            
	            if(c.getFacebook_share_url() == null){
	            	 popup.getMenu().getItem(0).setVisible(false);	
	            }else if(c.getTwitter_share_url() == null){
	            	 popup.getMenu().getItem(1).setVisible(false);	
	            }

	            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	                public boolean onMenuItemClick(MenuItem item) {
	                	Log.i("CreatorListAdapter", "Sharing popup is clicked!!!");
	                    switch (item.getItemId()) {
	                        case R.id.action_fb:
	                        	Log.i("CreatorListAdapter", "Facebook Sharing is clicked!!!");
	                        	UserActions.doFacebookShare(getActivity(), c.getFacebook_share_url());
	                            return true;
	                        case R.id.action_tw:
	                        	Log.i("CreatorListAdapter", "Twitter Sharing is clicked!!!");
	                        	UserActions.doTwitterShare(getActivity(), c.getTwitter_share_url());
	                            return true;
	                        default:
	                            return false;
	                    }
	                }
	            });

	            popup.show();
            }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    /**
     * Used by onCreateView. The fetch callback calls updateView(false) instead.
     */
    public void updateView(){
    	updateView(true);
    }
    
    public void updateView(boolean withAvatar){
    	
    	// Each field is set in its own try block, so one missing value, such as a null category
    	// name throwing on toUpperCase, leaves the other fields filled.
    	if(view != null && creator != null){
    		TextView name = (TextView) view.findViewById(R.id.name);
            TextView creatorNumber = (TextView) view.findViewById(R.id.creator_number);
            TextView category = (TextView) view.findViewById(R.id.category);
            
            ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
            
            try{
            	name.setText(creator.getName());         
            }catch(Exception e){
            	e.printStackTrace();
            }
            
            try{
            	// For example, entry number "42" is shown as "#42".
            	creatorNumber.setText("#" + creator.getEntry_number());	             
            }catch(Exception e){
            	e.printStackTrace();
            }
            
            try{
            	StringBuffer sb = new StringBuffer();
            	// For example, a category of "music" with a sub-category of "rock" gives "MUSIC /
            	// ROCK". A null sub-category shows the category alone.
            	sb.append(creator.getCategory_name().toUpperCase());
            	if(creator.getSub_category_name() != null){
            		sb.append(" / " + creator.getSub_category_name().toUpperCase());
            	}
            	
            	category.setText(sb.toString());  
            }catch(Exception e){
            	e.printStackTrace();
            }
            
            try{
            	// Picasso loads the avatar asynchronously. A null anywhere in the getter chain is
            	// swallowed without logging.
            	Picasso.with(getActivity()).load(creator.getAvatarObj().getAvatar().getUrl()).into(avatar);
            }catch(Exception e){}
            
            try{
            	description.setText(creator.getWhat_do_you_want());
            }catch(Exception e){
            	e.printStackTrace();
            }
            
            try{
            	seekingValue.setText(creator.getFunding_level());
            }catch(Exception e){
            	e.printStackTrace();
            }
            
            try{
            	seekingDescription.setText(creator.getFunding_use());
            }catch(Exception e){
            	e.printStackTrace();
            }
            
            try{
            	// The owner goes on the first line, then one line per collaborator, for example
            	// "owner\nA\nB". A null owner appends the text "null".
            	StringBuffer sb = new StringBuffer();
            	sb.append(creator.getOwner());
            	if(creator.getProject_collaborators() != null && creator.getProject_collaborators().length > 0){         		
            		for(int i = 0; i < creator.getProject_collaborators().length; i++){
            			sb.append("\n" + creator.getProject_collaborators()[i]);
            		}
            	}
            	projectTeamValue.setText(sb.toString());
            }catch(Exception e){
            	e.printStackTrace();
            }
            
            try{
            	facebookLink.setTag(creator.getFacebook_url());
            	if(creator.getFacebook_url() != null && creator.getFacebook_url().contains("http")){
            		facebookLink.setVisibility(View.VISIBLE);
            		facebookImg.setVisibility(View.VISIBLE);
            	}else{
            		facebookLink.setVisibility(View.GONE);
            		facebookImg.setVisibility(View.GONE);
            	}
            }catch(Exception e){
            	e.printStackTrace();
            }
            
            try{
            	websiteLink.setTag(creator.getWebsite_url());
            	if(creator.getWebsite_url() != null && creator.getWebsite_url().contains("http")){
            		websiteLink.setVisibility(View.VISIBLE);
            		websiteImg.setVisibility(View.VISIBLE);  
            	}else{
            		websiteImg.setVisibility(View.GONE);    
            		 websiteLink.setVisibility(View.GONE);     	
            	}
            }catch(Exception e){
            	e.printStackTrace();
            }
       
            try{        
	           // Vote shows only when the user is checked in and voting is on, and contribute then
	           // shows too. Otherwise contribute needs the user registered and voting on. The
	           // selected state is set here when votedFor is true but never cleared.
	           if(OSState.isCheckedIn(getActivity()) && OSState.isVotingOn(getActivity())){
	        	   voteButton.setVisibility(View.VISIBLE);
	        	   contributeButton.setVisibility(View.VISIBLE);
	        	   if(creator != null && OSState.votedFor(getActivity(), creator.getEntry_number())){
	        		   voteButton.setSelected(true);
						voteButton.setText(getActivity().getResources().getString(R.string.voted));
					}	        	   
			   }else{
				   voteButton.setVisibility(View.GONE);
				   if(OSState.isRegistered(getActivity()) && OSState.isVotingOn(getActivity())){
					   contributeButton.setVisibility(View.VISIBLE);
				   }else{
					   contributeButton.setVisibility(View.GONE);
				   }
			   }
            }catch(Exception e){
            	e.printStackTrace();
            }
 
    	}	
    }
    
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    
    /**
     * Needs onCreateView to have run, since emptyMessageLayout is bound there.
     */
    public void setEmptyText(CharSequence emptyText) {
		TextView emptyMessage = (TextView) emptyMessageLayout.findViewById(R.id.empty_message);
		emptyMessage.setText(emptyText);
		emptyMessageLayout.setVisibility(View.VISIBLE);	
	}
    
    private class GetCreatorTask  extends AsyncTask<Void, Void, BSCreator> {
		
		@Override
		protected void onPreExecute(){}
		
		@Override
		protected BSCreator doInBackground(Void... params) {
			BSCreator result = null;
			try{				
 				// Fetches by the entry number of the argument creator. Any exception returns null,
 				// which onPostExecute shows as the empty message.
 				result = OSState.getService().getCreator(creator.getEntry_number(), OSState.getLanguage(getActivity()));
			}catch (Exception e){
				e.printStackTrace();
			}		
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Void... values){
		}
		
	  @Override
	  protected void onPostExecute(BSCreator result) {
		  // The loader is hidden whatever the outcome. A null result, meaning the fetch failed,
		  // shows the empty message instead. A screen left meanwhile gets nothing.
		  if(getActivity() == null){
			  return;
		  }
		  loaderLayout.setVisibility(View.GONE);
		  if(result != null){
			  // Replacing the field means later vote and contribute clicks use the fetched record.
			  creator = result;
			  updateView(false);	
		  }
		  		  
		  if(result == null){
			  setEmptyText(getResources().getString(R.string.no_creators));
		  }

	   }
	}
    
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    
    /**
     * Steps run in order: toast, start VoteTask, broadcast VOTED_BROADCAST with the entry number,
     * then track the event. The broadcast and the tracking go out without waiting for the server's
     * reply.
     */
    private void doVote(String creatorId){
    	
    	votingCreator = creatorId;
			
		Toast.makeText(getActivity(), "You have voted for Creator " + votingCreator, Toast.LENGTH_SHORT).show();
		VoteTask mVoteTask = new VoteTask(); 	  	
    	mVoteTask.execute();
		Intent i = new Intent();
		i.setAction(BroadcastConstants.VOTED_BROADCAST);
		i.putExtra(BroadcastConstants.VOTED_PL_CREATORNM, creatorId);
		getActivity().sendBroadcast(i);
		
		OSState.trackEvent(getActivity(), "CreatorDetail", "Vote", "Voted", votingCreator);
    }
    
    /**
     * Posts votingCreator with the user's token and language. The outcome decides the button's
     * selected state, or adds a local and queued copy of the vote.
     */
    private class VoteTask extends AsyncTask<String, Void, String> {
    	// Kept so that a failed vote is still recorded after the screen is left.
    	private final Context context = getActivity().getApplicationContext();
		
    	@Override
		protected void onPreExecute(){}
		
		@Override
		protected String doInBackground(String... params){
			String result = null;
			try{	
 				// Reads votingCreator at run time, and any exception leaves result null.
 				result = OSState.getService().vote(votingCreator, OSState.getUser(getActivity()).getToken(), 
	 					OSState.getLanguage(getActivity())).getResponse();
			}catch (Exception e){
				e.printStackTrace();
			}		
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Void... values){
			
		}
		
	   @Override
	  protected void onPostExecute(final String result) {
		
		Log.i("MainActivity", "Checkin Result: " +result);
	
		// Only a reply containing "successfully", compared case-insensitively, counts. Null or any
		// other text unselects the button and stores the vote through both addVote and queueVote
		// using the application context.
		if(result != null && (result.toLowerCase().contains("successfully"))){
			voteButton.setSelected(true);
		}else{
			voteButton.setSelected(false);
			// vote failed: record it locally and queue it to be sent again later
			OSState.addVote(context, votingCreator);
			OSState.queueVote(context, votingCreator);
		}
	  }
	}

}
