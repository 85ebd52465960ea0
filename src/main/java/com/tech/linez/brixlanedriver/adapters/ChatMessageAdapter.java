/*
 * ListView adapter for a chat thread. Each row layout holds both a driver pair and a passenger
 * pair of name and message views. getView shows one pair and hides the other, depending on the
 * message type. Messages of type "message_driver" are labelled "You", and every other type is
 * labelled "Passenger".
 */
package com.tech.linez.brixlanedriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.models.Message;

import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Message> message_list;

    public ChatMessageAdapter(Context context, ArrayList<Message> message_list) {

        this.context = context;

        this.message_list = message_list;
    }

    @Override
    public int getCount() {
        return message_list.size();
    }

    @Override
    public Object getItem(int position) {
        return message_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ChatMessageViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.single_view_message, parent, false);
            holder = new ChatMessageViewHolder(convertView);

            // For future reuse
            convertView.setTag(holder);
        } else {
            holder = (ChatMessageViewHolder) convertView.getTag();
        }

        Message current_data = message_list.get(position);

        // An exact, case-sensitive match; any other type value falls to the passenger branch.
        if (current_data.getMessage_type().equals("message_driver")) {

            // Both branches set the visibility of all four views, because a recycled row may still
            // have the other pair visible.
            holder.tv_driver_name.setVisibility(View.VISIBLE);
            holder.tv_driver_message.setVisibility(View.VISIBLE);
            // The labels are fixed strings and are not read from the message.
            holder.tv_driver_name.setText("You");
            holder.tv_driver_message.setTextColor(ContextCompat.getColor(context, R.color.color_gray_dark));
            holder.tv_driver_message.setText(current_data.getMessage());

            holder.tv_passenger_name.setVisibility(View.GONE);
            holder.tv_passenger_message.setVisibility(View.GONE);

        } else {

            holder.tv_passenger_name.setVisibility(View.VISIBLE);
            holder.tv_passenger_message.setVisibility(View.VISIBLE);
            holder.tv_passenger_name.setText("Passenger");
            holder.tv_passenger_message.setTextColor(ContextCompat.getColor(context, R.color.color_gray_dark));
            holder.tv_passenger_message.setText(current_data.getMessage());

            holder.tv_driver_name.setVisibility(View.GONE);
            holder.tv_driver_message.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Holds one row's four text views, stored as the row's tag so that recycled rows skip the
     * lookups.
     */
    public class ChatMessageViewHolder {

        public TextView tv_passenger_name, tv_passenger_message, tv_driver_name, tv_driver_message;

        ChatMessageViewHolder(View convertview) {

            tv_passenger_name = convertview.findViewById(R.id.tv_passenger_name);
            tv_passenger_message = convertview.findViewById(R.id.tv_passenger_message);
            tv_driver_name = convertview.findViewById(R.id.tv_driver_name);
            tv_driver_message = convertview.findViewById(R.id.tv_driver_message);
        }

    }
}
