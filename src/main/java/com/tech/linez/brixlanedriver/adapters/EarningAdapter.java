/*
 * Backs a list view of earnings, inflating one row layout per entry and reusing rows through a
 * holder kept in each row view's tag. getView binds the entry at the given position through the
 * holder, which shows a label and a euro-prefixed amount. For "per_trip" entries the label is the
 * date reformatted from "yyyy-MM-dd HH:mm:ss" to "dd-MMM-yyyy h:mm a"; any other type shows the
 * date string unchanged.
 */
package com.tech.linez.brixlanedriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.models.Earning;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EarningAdapter extends BaseAdapter
{
    private Context context;
    /**
     * The caller's list object itself is stored, not a copy, so the count, the items and the row
     * contents are all read from that same list.
     */
    private ArrayList<Earning> earning_list;

    public EarningAdapter(Context context, ArrayList<Earning> earning_list)
    {
        this.context = context;
        this.earning_list = earning_list;
    }

    @Override
    public int getCount()
    {
        return earning_list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return earning_list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so it does not follow an entry when the list's order or
        // size changes.
        return position;
    }

    @Override
    public View getView(int position, View convert_view, ViewGroup parent)
    {
        EarningViewHolder earning_view_holder;

        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder in its tag from an earlier call, which the else branch relies on.
        if(convert_view == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row, since the list view adds it itself.
            convert_view = inflater.inflate(R.layout.single_view_earning,parent,false);
            earning_view_holder = new EarningViewHolder(convert_view);
            convert_view.setTag(earning_view_holder);
        }

        else
            earning_view_holder = (EarningViewHolder) convert_view.getTag();

        // Binding runs for new and recycled rows alike, so a reused row never keeps the text of
        // the entry it showed before.
        earning_view_holder.setSingleViewContents(earning_list.get(position));

        return convert_view;
    }

    public class EarningViewHolder
    {
        private TextView tv_earning_type,tv_earning_amount;

        public EarningViewHolder(View row_view)
        {
            tv_earning_type = row_view.findViewById(R.id.tv_earning_type);
            tv_earning_amount = row_view.findViewById(R.id.tv_earning_amount);
        }

        public void setSingleViewContents(Earning earning)
        {
            if(earning.getType().equals("per_trip"))
                tv_earning_type.setText(changeDateFormat(earning.getDate()));
            else
                tv_earning_type.setText(earning.getDate());

            // The amount string is appended as-is after the euro sign, so an amount of "12.50"
            // shows as €12.50.
            tv_earning_amount.setText("\u20AC" + earning.getAmount());
        }

        /**
         * Hour 14 and minute 07 in the input come out as 2:07 PM, and the numeric month becomes a
         * short month name in the default locale.
         */
        public String changeDateFormat(String date_string)
        {
            // Both formatters are created on each call, so no instance is ever shared between
            // threads.
            SimpleDateFormat input_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat output_format = new SimpleDateFormat("dd-MMM-yyyy h:mm a");

            // Stays null when parsing fails, so a null label is returned to setSingleViewContents.
            String formatted_date = null;

            try
            {
                Date parsed_date = input_format.parse(date_string);
                formatted_date = output_format.format(parsed_date);
            }

            catch (ParseException e)
            {
                e.printStackTrace();
            }

            return formatted_date;
        }
    }
}
