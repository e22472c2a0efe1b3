/*
 * Binds a list of Creator models to rows showing name, entry number, category, avatar, and vote,
 * contribute and share buttons. Each row stores its Creator as the tag of its buttons, and the
 * click handlers read it back. getView refreshes each Creator's votedFor from OSState.votedFor.
 * doVote records a vote in OSState, marks the model and sends the vote through VoteTask, which
 * queues it in OSState when no response comes back. Which buttons show depends on the OSState
 * check-in, registration and voting flags.
 */
package com.lanriza.OneSpark.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.actions.UserActions;
import com.lanriza.OneSpark.models.Creator;
import com.lanriza.OneSpark.state.OSState;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CreatorListAdapter extends ArrayAdapter<Creator> {
    /**
     * Entry number of the latest vote. Each VoteTask copies it when made, and sends and queues
     * that copy.
     */
    private String votingCreator;
    private final Context context;
    /**
     * The same list passed to the ArrayAdapter superclass; the positions used in getView and
     * doVote index into it.
     */
    private List<Creator> creators;
    private Creator selectedCreator;


    public CreatorListAdapter(Context context, List<Creator> creators) {
        super(context, R.layout.row_creator, creators);
        this.context = context;
        this.creators = creators;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state from an
        // earlier row carries over.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.row_creator, parent, false);
        TextView name = (TextView) rowView.findViewById(R.id.name);
        TextView creatorNumber = (TextView) rowView.findViewById(R.id.creator_number);
        TextView category = (TextView) rowView.findViewById(R.id.category);
        ImageView avatar = (ImageView) rowView.findViewById(R.id.avatar);

        LinearLayout haze = (LinearLayout) rowView.findViewById(R.id.creator_haze);
        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.action_buttons);

        final Button voteBtn = (Button) rowView.findViewById(R.id.vote_button);
        // position is captured when the row is bound, and doVote uses it to mark the model at that
        // index.
        voteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only in the bind block below; when the Creator at this position
                // is null there is no tag, and the click does nothing.
                Creator c = (Creator) v.getTag();
                if (c != null) {
                    doVote(c.getEntry_number(),position);
                    v.setSelected(true);
                    voteBtn.setText(context.getResources().getString(R.string.voted));
                }
            }
        });
        Button contributeBtn = (Button) rowView.findViewById(R.id.contribute_button);
        contributeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Creator c = (Creator) v.getTag();
                if (c != null) {
                    UserActions.doContribWeb(context,c.getEntry_number());
                }
            }
        });
        Button shareButton = (Button) rowView.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSharePopup(v);
            }
        });


        if (creators!=null && position<creators.size()) {
            final Creator c = creators.get(position);
            if (c!=null) {
            try {
                // votedFor is reassigned from OSState on every bind, so OSState's record decides
                // the button state, not any earlier flag on the model.
                c.setVotedFor(OSState.votedFor(getContext(), c.getEntry_number()));
                if (c.isVotedFor()) {
                    voteBtn.setSelected(true);
                    voteBtn.setText(context.getResources().getString(R.string.voted));
                }
                voteBtn.setTag(c);
                haze.setTag(c);
                contributeBtn.setTag(c);
                shareButton.setTag(c);
                // The share button shows when at least one share URL exists; doSharePopup then
                // hides the menu entry for a missing one.
                if (c.getTwitter_share_url() == null && c.getFacebook_share_url() == null) {
                    shareButton.setVisibility(View.GONE);
                } else {
                    shareButton.setVisibility(View.VISIBLE);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // c may be null here, because the null check above covers only the tag block; each
            // field sits in its own try, so a null c or a null link such as getAvatar() skips only
            // that field.
            try {
                name.setText(c.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                creatorNumber.setText("#"+c.getEntry_number());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                category.setText(c.getCategory_name());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Picasso.with(context).load(c.getAvatar().getAvatar().getUrl()).into(avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Voting requires check-in with voting on, which shows both buttons; otherwise
                // vote is hidden and contribute shows only for a registered user while voting is
                // on. For example, registered, not checked in, voting on: vote gone, contribute
                // visible.
                if (OSState.isCheckedIn(context) && OSState.isVotingOn(context)) {
                    voteBtn.setVisibility(View.VISIBLE);
                    contributeBtn.setVisibility(View.VISIBLE);
                } else {
                    voteBtn.setVisibility(View.GONE);
                    if (OSState.isRegistered(getContext()) && OSState.isVotingOn(context)) {
                        contributeBtn.setVisibility(View.VISIBLE);
                    } else {
                        contributeBtn.setVisibility(View.GONE);
                    }
                }
                category.setText(c.getCategory_name());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rowView;
    }

    /**
     * Order matters here. The field is set before new VoteTask(), so the task's copy holds this
     * entry number. The vote is stored locally first, so later binds show it as voted even if the
     * request fails.
     */
    private void doVote(String entryNumber, int position) {
        votingCreator = entryNumber;
        OSState.addVote(getContext(), entryNumber);
        try {
            creators.get(position).setVotedFor(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new VoteTask().execute();
        OSState.trackEvent(getContext(), "CreatorList", "Vote", "Voted", votingCreator);
    }
    public void doSharePopup(View v) {
        try {
            final Creator c = (Creator)v.getTag();
            if (c != null) {
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.share, popup.getMenu());
                // Because of the else-if, at most one entry is hidden; when both URLs are null,
                // getView has already hidden the share button, so this popup is not reached from
                // the row.
                if (c.getFacebook_share_url() == null) {
                    popup.getMenu().getItem(0).setVisible(false);
                } else if (c.getTwitter_share_url() == null) {
                    popup.getMenu().getItem(1).setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returns true for the two share ids and false for any other item, leaving
                        // that item to default handling.
                        boolean consumed = true;
                        Log.i("CreatorListAdapter", "Sharing popup is clicked!!!");
                        switch (item.getItemId()) {
                            case R.id.action_fb:
                                Log.i("CreatorListAdapter", "Facebook Sharing is clicked!!!");
                                UserActions.doFacebookShare(getContext(),c.getFacebook_share_url());
                                break;
                            case R.id.action_tw:
                                Log.i("CreatorListAdapter", "Twitter Sharing is clicked!!!");
                                UserActions.doTwitterShare(getContext(), c.getTwitter_share_url());
                                break;

                            default:
                                consumed = false;
                                break;
                        }
                        return consumed;
                    }
                });
                popup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ever sets votedFor to true and never clears it; it does not call notifyDataSetChanged,
     * and getView reassigns the flag from OSState on the next bind.
     */
    public void applyMyVotes(List<String> votes) {
        if (creators!=null && creators.size()>0) {
            for (Creator c : creators) {
                if (c!=null && c.getEntry_number()!=null && votes.contains(c.getEntry_number())) {
                    c.setVotedFor(true);
                }
            }
        }
    }



    /**
     * Takes no parameters: the entry number is the copy in its own field, while the user token and
     * language are read from OSState when the request runs.
     */
    private class VoteTask extends AsyncTask<String,Void,String> {
        /**
         * Because this copy is made at construction, a second vote started before the first
         * completes cannot change the entry this task sends or queues.
         */
        private final String votingCreator = CreatorListAdapter.this.votingCreator;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if any step throws, including getUser or the network call, and null is
            // the failure signal onPostExecute checks.
            String response = null;

            try {
                response = OSState.getService().vote(votingCreator,OSState.getUser(context).getToken(), OSState.getLanguage(getContext())).getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("MainActivity", "Checkin Result: "+s);
            // Failed votes are queued for a later retry
            if (s==null) {
                // Runs on the main thread after the request; any non-null response counts as
                // success, whatever it says, and nothing is queued.
                OSState.queueVote(getContext(), votingCreator);
            }
        }
    }
}
