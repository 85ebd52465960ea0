/*
 * RecyclerView adapter that lists bookings by their pick-up and drop-off names. Each row's
 * continue button forwards to the OnCompleteRide listener set through OnSetOnCompleteRideListener.
 * The listener must be set before any button is tapped.
 */
package com.tech.linez.brixlanedriver.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.interfaces.OnCompleteRide;
import com.tech.linez.brixlanedriver.models.Booking;

import java.util.ArrayList;

public class ActiveRideAdapter extends RecyclerView.Adapter<ActiveRideAdapter.ActiveRidesViewHolder> {

    /**
     * Null until OnSetOnCompleteRideListener is called; every row calls it on a tap.
     */
    private OnCompleteRide complete_ride_listener;

    public void OnSetOnCompleteRideListener(OnCompleteRide complete_ride_listener) {
        this.complete_ride_listener = complete_ride_listener;
    }

    private ArrayList<Booking> booking_list;

    /**
     * The caller's list is stored as is, and getItemCount reads its current size on each call.
     */
    public ActiveRideAdapter(ArrayList<Booking> booking_list) {
        this.booking_list = booking_list;
    }

    @NonNull
    @Override
    public ActiveRidesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_view_active_ride, parent, false);

        return new ActiveRidesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveRidesViewHolder holder, int position) {

        holder.tv_pick_up_location.setText(booking_list.get(position).getPick_up_name());
        holder.tv_drop_off_location.setText(booking_list.get(position).getDrop_off_name());

        // The click passes no position or booking, so the listener gets the same call whichever
        // row's button was tapped.
        holder.btn_continue_ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                complete_ride_listener.completeRide();

            }
        });
    }

    @Override
    public int getItemCount() {
        return booking_list.size();
    }

    /**
     * Holds the views of one inflated row, looked up once in the constructor and reused on every
     * bind.
     */
    class ActiveRidesViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_pick_up_location, tv_drop_off_location, tv_date_time,
                tv_text_date_time, tv_price, tv_tip_amount;

        public Button btn_continue_ride;

        public LinearLayout previous_ride, ll_tip_amount;
        public RelativeLayout continue_ride;

        public ActiveRidesViewHolder(@NonNull View itemView) {
            super(itemView);

             ll_tip_amount = itemView.findViewById(R.id.ll_tip_amount);
            tv_pick_up_location = itemView.findViewById(R.id.tv_pick_up_location);
            tv_drop_off_location = itemView.findViewById(R.id.tv_drop_off_location);
            tv_date_time = itemView.findViewById(R.id.tv_date_time);
            tv_text_date_time = itemView.findViewById(R.id.tv_text_date_time);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_tip_amount = itemView.findViewById(R.id.tv_tip_amount);
            btn_continue_ride = itemView.findViewById(R.id.btn_continue_ride);

        }
    }
}
