/*
 * Binds each Event to a newly inflated row_event view, filling the name, time range, location,
 * address, description and link label. Each field is set in its own try, so one failing getter
 * leaves the rest filled. Tapping the link passes the URL stored in its tag to
 * UserActions.doWebviewNav.
 */
package com.lanriza.OneSpark.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.actions.UserActions;
import com.lanriza.OneSpark.models.Event;

import java.util.List;

public class EventListAdapter extends ArrayAdapter<Event> {
    private final Context context;
    private final List<Event> events;


    public EventListAdapter(Context context, List<Event> events) {
        super(context, R.layout.row_event, events);
        this.context = context;
        this.events = events;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.row_event, parent, false);
        TextView eventName = (TextView) rowView.findViewById(R.id.event_name);
        TextView time = (TextView) rowView.findViewById(R.id.time);
        TextView locationName = (TextView) rowView.findViewById(R.id.location_name);
        TextView address = (TextView) rowView.findViewById(R.id.address);
        TextView description = (TextView) rowView.findViewById(R.id.description);
        TextView link = (TextView) rowView.findViewById(R.id.link);

        // Read outside any try, so a null event reaches each block's getter and each catch in
        // turn, and the row is returned blank.
        Event event = events.get(position);

        try {
            eventName.setText(event.getEvent_name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // With both times present the text is start-end, so 7:00 and 9:00 become 7:00-9:00; an
            // end time without a start gives an empty string, not the end time alone.
            if (event.getTime()!=null && event.getEnd_time()!=null) {
                time.setText(event.getTime()+"-"+event.getEnd_time());
            } else {
                time.setText(event.getTime()==null?"":event.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            locationName.setText(event.getLocation_name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            address.setText(event.getAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            description.setText(event.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            link.setText(event.getLink_text());
            // The URL rides on the view's tag, and the click listener reads it back from the
            // clicked view; a null link URL is passed through as null.
            link.setTag(event.getLink_url());
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserActions.doWebviewNav(context,(String)v.getTag(),false,"");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rowView;
    }
}
