/*
 * ListView adapter that shows vehicle services as checkboxes and keeps at least one of them
 * selected. A tap on a row's container toggles that service's checkbox, replaces its Vehicle in
 * the shared list with a copy that carries the new flag, and reports the position and new state to
 * the listener. The listener comes from setOnSelectBrixlaneServicesListener and must be set before
 * the first tap.
 */
package com.tech.linez.brixlanedriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.interfaces.OnSelectBrixlaneServices;
import com.tech.linez.brixlanedriver.models.Vehicle;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;

import java.util.ArrayList;

public class BrixlaneServicesAdapter extends BaseAdapter {

    private Context context;

    /**
     * The caller's list, changed in place by set() on each toggle, so the caller sees the new
     * selection.
     */
    private ArrayList<Vehicle> vehicles_list;

    private OnSelectBrixlaneServices select_service_listener;

    public BrixlaneServicesAdapter(Context context, ArrayList<Vehicle> vehicles_list) {
        this.context = context;
        this.vehicles_list = vehicles_list;
    }

    @Override
    public int getCount() {
        return vehicles_list.size();
    }

    @Override
    public Object getItem(int position) {
        return vehicles_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final BrixlaneServicesViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.single_view_brixlane_services_2, parent, false);
            holder = new BrixlaneServicesViewHolder(convertView);

            // For future reuse
            convertView.setTag(holder);
        } else {
            holder = (BrixlaneServicesViewHolder) convertView.getTag();
        }

        Vehicle current_data = vehicles_list.get(position);

        holder.checkbox_services.setText(current_data.getName());
        // The checkbox is restored from the model on each bind, because a recycled row still shows
        // the previous row's state.
        holder.checkbox_services.setChecked(current_data.is_selected());

        // The listener is set again on each bind, so it captures the current position and holder.
        holder.rl_container_check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example with three services, A and B selected: tapping A counts 2, so A is
                // unchecked, reported false and replaced. Tapping B next counts 1, so an alert is
                // shown and B stays checked.
                if (holder.checkbox_services.isChecked()) {

                    // With only one service in the list, unchecking it is never allowed.
                    if (vehicles_list.size() > 1) {

                        if (!isOnlyOneServiceSelected(vehicles_list)) {

                            holder.checkbox_services.setChecked(false);
                            select_service_listener.selectBrixlaneServices(position, false);
                            vehicles_list.set(position, new Vehicle(vehicles_list.get(position).getClass_id(), vehicles_list.get(position).getName(), false));


                        } else {

                            HelperAlertDialogMessage.showAlertMessage(context, context.getString(R.string.message_select_atleast_one_service));
                            holder.checkbox_services.setChecked(true);

                        }

                    } else {

                        HelperAlertDialogMessage.showAlertMessage(context, context.getString(R.string.message_select_atleast_one_service));
                        holder.checkbox_services.setChecked(true);
                    }

                } else {

                    // Checking a service is always allowed and needs no count.
                    holder.checkbox_services.setChecked(true);
                    select_service_listener.selectBrixlaneServices(position, true);
                    vehicles_list.set(position, new Vehicle(vehicles_list.get(position).getClass_id(), vehicles_list.get(position).getName(), true));

                }

            }
        });


        return convertView;
    }

    /**
     * Counts the selected items across the whole list and returns true only for exactly one; zero
     * or two or more return false.
     */
    private boolean isOnlyOneServiceSelected(ArrayList<Vehicle> vehicles_list) {

        int count_selected = 0;

        for (int i = 0; i < vehicles_list.size(); i++) {
            if (vehicles_list.get(i).is_selected())
                ++count_selected;
        }

        return count_selected == 1;
    }

    public class BrixlaneServicesViewHolder {

        public RelativeLayout rl_container_check_box;

        public AppCompatCheckBox checkbox_services;

        public BrixlaneServicesViewHolder(View convertview) {

            rl_container_check_box = convertview.findViewById(R.id.rl_container_check_box);

            checkbox_services = convertview.findViewById(R.id.checkbox_services);

        }

    }

    public void setOnSelectBrixlaneServicesListener(OnSelectBrixlaneServices select_service_listener) {
        this.select_service_listener = select_service_listener;
    }
}
