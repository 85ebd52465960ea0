/*
 * Looks up one previous-ride row's text views and tip layout once, when the row is inflated, so
 * the adapter can set them on each bind without searching the view tree again.
 */
package com.tech.linez.brixlanedriver.view_holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tech.linez.brixlanedriver.R;

/**
 * The views of one previous ride that PreviousRideAdapter binds.
 */
public class PreviousRidesViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_pick_up_location, tv_drop_off_location, tv_date_time, status, tv_price, tv_tip_amount;
    public LinearLayout ll_tip_amount;

    /**
     * Each id must be in the inflated row layout; findViewById gives null for an id that is
     * missing, and that fails only when the adapter uses the field.
     */
    public PreviousRidesViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_pick_up_location = itemView.findViewById(R.id.tv_pick_up_location);
        tv_drop_off_location = itemView.findViewById(R.id.tv_drop_off_location);
        tv_date_time = itemView.findViewById(R.id.tv_date_time);
        status = itemView.findViewById(R.id.status);
        tv_price = itemView.findViewById(R.id.tv_price);
        tv_tip_amount = itemView.findViewById(R.id.tv_tip_amount);
        ll_tip_amount = itemView.findViewById(R.id.ll_tip_amount);
    }
}
