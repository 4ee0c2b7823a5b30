/*
 * Feeds a RecyclerView with a vertical list of security events, one row per SecurityEvent in the
 * list passed in. The constructor loads the three circle drawables once, and every row reuses
 * them. onCreateViewHolder inflates a row, and EventViewHolder looks up its child views once.
 * onBindViewHolder then fills those views by position, choosing which connector lines show and
 * which circle colour matches the event's severity.
 */
package com.velrino.zonealarm.mobilesecurity.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.velrino.zonealarm.mobilesecurity.Events.SecurityEvent;

import ru.megafon.antivzlom.R;

public class EventsAdapter extends RecyclerView.Adapter
{
    //region Member Variables
    private ArrayList<SecurityEvent> events;
    /**
     * Loaded once in the constructor and shared by every row, so one Drawable instance backs the
     * circle of many rows.
     */
    private Drawable greenCircle;
    private Drawable redCircle;
    private Drawable yellowCircle;
    //endregion

    //region Constructor

    public EventsAdapter(ArrayList<SecurityEvent> events, Context context)
    {
        // Kept by reference: getItemCount and binding read the caller's list directly, so later
        // changes by the caller show up on the next count or bind.
        this.events = events;
        greenCircle = context.getResources().getDrawable(R.drawable.event_green_circle);
        redCircle = context.getResources().getDrawable(R.drawable.event_red_circle);
        yellowCircle = context.getResources().getDrawable(R.drawable.event_yellow_circle);
    }

    //endregion

    // region OnCreateViewHolder

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return onCreateEventViewHolder(parent, viewType);
    }

    public EventViewHolder onCreateEventViewHolder(ViewGroup parent, int viewType)
    {
        View eventItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item, parent, false);
        EventViewHolder eventViewHolder = new EventViewHolder(eventItemView);
        return eventViewHolder;
    }

    //endregion

    //region BindViewHolder

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // The cast holds because onCreateViewHolder only ever creates EventViewHolder instances.
        onBindEventViewHolder((EventViewHolder) viewHolder, position);
    }

    public void onBindEventViewHolder(final EventViewHolder holder, final int position)
    {
        SecurityEvent event = this.events.get(position);
        // Line visibility depends on where the row sits. A single row shows no line, the first row
        // hides only the top line, the last row shows only the top line, and middle rows show all
        // three. With 3 events: position 0 hides the top line, position 1 shows all three, and
        // position 2 shows only the top line. The single-row test comes first because there
        // position 0 is both first and last. Every branch sets all three lines because a recycled
        // holder keeps the previous row's settings.
        if (this.events.size() == 1)
        {
            holder.topLine.setVisibility(View.INVISIBLE);
            holder.bottomLine.setVisibility(View.INVISIBLE);
            holder.gapLine.setVisibility(View.INVISIBLE);

        }
        else if (position == 0)
        {
            holder.topLine.setVisibility(View.INVISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.gapLine.setVisibility(View.VISIBLE);

        }
        else if (position == this.events.size() - 1)
        {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.INVISIBLE);
            holder.gapLine.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.gapLine.setVisibility(View.VISIBLE);
        }

        // Text, icon and circle are set on every bind, so no value from a recycled row survives.
        holder.dateText.setText(event.getFormattedTimestamp());
        holder.titleText.setText(event.getMessage());
        holder.eventImage.setImageDrawable(event.getIcon());
        // severity 0 is green, 1 is red, anything else yellow
        if (event.getSeverity() == 0)
        {
            holder.eventCircle.setBackgroundDrawable(greenCircle);
        }
        else if (event.getSeverity() == 1)
        {
            holder.eventCircle.setBackgroundDrawable(redCircle);
        }
        else
        {
            holder.eventCircle.setBackgroundDrawable(yellowCircle);
        }

    }

    //endregion

    //region ItemCount

    @Override
    public int getItemCount()
    {
        return this.events.size();
    }

    //endregion

    public static class EventViewHolder extends RecyclerView.ViewHolder
    {
        //region Member Variables

        public TextView titleText;
        public TextView dateText;
        public ImageView eventImage;
        public View gapLine;
        public View bottomLine;
        public View topLine;
        public View eventCircle;

        //endregion

        //region Constructor

        public EventViewHolder(View itemView)
        {
            super(itemView);
            // The lookups run once per holder, so binding never searches the view tree again; an
            // id missing from event_item leaves its field null.
            this.titleText = itemView.findViewById(R.id.titleTextView);
            this.dateText = itemView.findViewById(R.id.dateTextView);
            this.eventImage = itemView.findViewById(R.id.eventImageView);
            this.gapLine = itemView.findViewById(R.id.gapLineView);
            this.bottomLine = itemView.findViewById(R.id.bottomLineView);
            this.topLine = itemView.findViewById(R.id.topLineView);
            this.eventCircle = itemView.findViewById(R.id.eventCircleView);
        }

        //endregion
    }
}
