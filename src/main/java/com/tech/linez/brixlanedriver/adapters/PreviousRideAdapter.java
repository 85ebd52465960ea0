/*
 * RecyclerView adapter for a list of past bookings. onCreateViewHolder inflates one row layout and
 * wraps it in a PreviousRidesViewHolder, and onBindViewHolder fills it with the pick-up and
 * drop-off names, timestamp, status, euro total and an optional tip. The colour of the status text
 * is chosen from the status string.
 */
package com.tech.linez.brixlanedriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.models.Booking;
import com.tech.linez.brixlanedriver.view_holders.PreviousRidesViewHolder;

import java.util.ArrayList;

public class PreviousRideAdapter extends RecyclerView.Adapter<PreviousRidesViewHolder>
{
    private Context context;
    private ArrayList<Booking> booking_list;

    public PreviousRideAdapter(Context context, ArrayList<Booking> booking_list)
    {
        this.context = context;
        this.booking_list = booking_list;
    }

    @NonNull
    @Override
    public PreviousRidesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflation uses the parent's context; the stored context is only used to read colours
        // during binding.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_view_ride_previous, parent,false);

        return new PreviousRidesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviousRidesViewHolder holder, int position)
    {
        Booking booking_model = booking_list.get(position);

        holder.tv_pick_up_location.setText(booking_model.getPick_up_name());
        holder.tv_drop_off_location.setText(booking_model.getDrop_off_name());
        holder.tv_date_time.setText(booking_model.getTimestamp());
        holder.status.setText(booking_model.getBooking_status());
        holder.tv_price.setText("\u20AC" + booking_model.getTotal_amount());

        // A tip that is non-null and not exactly "0" is shown, and "0" hides the tip row; a null
        // tip leaves the row's visibility as it already was. Since the comparison is on text,
        // "0.00" counts as a tip and shows as €0.00.
        if(booking_model.getTip_amount() != null)
            if(!booking_model.getTip_amount().equals("0"))
            {
                holder.ll_tip_amount.setVisibility(View.VISIBLE);
                holder.tv_tip_amount.setText("\u20AC" + booking_model.getTip_amount());
            }

            else
                holder.ll_tip_amount.setVisibility(View.GONE);

        // COMPLETED and CANCELLED are drawn in black and UNDER INVESTIGATION in red; any other
        // status keeps whatever text colour the row already had.
        switch (booking_list.get(position).getBooking_status())
        {
            case "COMPLETED":
                holder.status.setTextColor(context.getResources().getColor(R.color.color_black));
                break;

            case "CANCELLED":
                holder.status.setTextColor(context.getResources().getColor(R.color.color_black));
                break;

            case "UNDER INVESTIGATION":
                holder.status.setTextColor(context.getResources().getColor(R.color.color_red));
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return booking_list.size();
    }
}
