/*
 * Backs the navigation drawer list, binding an icon and title to each row and tracking a single
 * highlighted row. The selection state in previous_selected_view and previous_selected_position is
 * shared between getView and the click listeners it installs: the first row bound while nothing is
 * recorded gets highlighted, and a click on another row swaps the highlight and reports that
 * position to the item listener. A click on the already-recorded row reports it as well, and every
 * click then asks the close listener to close the drawer. Both listeners must be set through their
 * setters before the user taps a row, since the click code calls them directly.
 */
package com.tech.linez.brixlanedriver.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.interfaces.OnClickDrawerItem;
import com.tech.linez.brixlanedriver.interfaces.OnCloseNavigationDrawer;
import com.tech.linez.brixlanedriver.models.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<NavDrawerItem> nav_items;
    private OnClickDrawerItem click_item_listener;
    private OnCloseNavigationDrawer close_drawer_listener;
    /**
     * Holds the whole row view of the highlighted item, so highlightSelectedItem can find its
     * container by id to reset its colour.
     */
    private View previous_selected_view = null;
    /**
     * A value of -1 means nothing is recorded yet, which getView uses to highlight the first row
     * it binds.
     */
    private int previous_selected_position =-1;

    public NavDrawerAdapter(Context context, ArrayList<NavDrawerItem> nav_items)
    {
        this.context = context;
        this.nav_items = nav_items;
    }

    public void setOnClickDrawerItem(OnClickDrawerItem item_listener)
    {
        this.click_item_listener = item_listener;
    }

    public void setOnCloseNavigationDrawer(OnCloseNavigationDrawer close_drawer_listener)
    {
        this.close_drawer_listener = close_drawer_listener;
    }

    @Override
    public int getCount()
    {
        return nav_items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return nav_items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convert_view, ViewGroup parent)
    {
        NavDrawerViewHolders nav_drawer_view_holder;

        if(convert_view == null)
        {
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convert_view = inflate.inflate(R.layout.single_view_drawer_list,parent,false);

            nav_drawer_view_holder = new NavDrawerViewHolders(convert_view);
            convert_view.setTag(nav_drawer_view_holder);
        }

        else
            nav_drawer_view_holder = (NavDrawerViewHolders) convert_view.getTag();

        NavDrawerItem item = nav_items.get(position);
        nav_drawer_view_holder.setValues(item.getIcon(), item.getTitle_name());

        // Only while no row is recorded does binding mark a row; from then on the recorded row
        // changes only through a click.
        if(previous_selected_position < 0)
        {
            nav_drawer_view_holder.rl_container_drawer_content.setBackgroundColor(ContextCompat.getColor(context,R.color.color_bg_black_light));
            previous_selected_view = convert_view;
            previous_selected_position = position;

            Log.d("check_position","Previous State: " + previous_selected_position);
        }

        // Final copies let the anonymous listener capture the holder and row view of this
        // particular binding.
        final NavDrawerViewHolders view_holder = nav_drawer_view_holder;
        final View current_view = convert_view;

        // A new listener replaces the one from any earlier binding of a recycled row, so a click
        // reports the position bound last.
        nav_drawer_view_holder.rl_container_drawer_content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d("check_position","Current: " + position);

                // A click on a different row moves the highlight and records that row; a click on
                // the recorded row only reports its position again.
                if(position != previous_selected_position)
                {
                    highlightSelectedItem(position, view_holder.rl_container_drawer_content, previous_selected_view);

                    previous_selected_view = current_view;
                    previous_selected_position = position;
                }

                else
                    click_item_listener.clickDrawerItem(position);

                // Runs after either branch, so the drawer closes on every click.
                close_drawer_listener.closeNavigationDrawer();
            }
        });

        return convert_view;
    }

    /**
     * previous_view is never null here, because the first getView call records a row before any
     * listener can fire. The current row gets the light black background, the recorded row's
     * container is reset to dark gray, and the new position is then reported to the item listener.
     */
    private void highlightSelectedItem(int current_position, RelativeLayout rl_current_item, View previous_view)
    {
        rl_current_item.setBackgroundColor(ContextCompat.getColor(context, R.color.color_bg_black_light));

        View prev_gray_layout = previous_view.findViewById(R.id.rl_container_drawer_content);
        prev_gray_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_gray_dark));

        click_item_listener.clickDrawerItem(current_position);

        // This logs the old position, because the caller updates the selection fields only after
        // this method returns.
        Log.d("check_position","Previous State: " + previous_selected_position);
    }

    public class NavDrawerViewHolders
    {
        protected RelativeLayout rl_container_drawer_content;
        private ImageView iv_drawer_icon;
        private TextView tv_drawer_title;

        public NavDrawerViewHolders(View view)
        {
            rl_container_drawer_content = view.findViewById(R.id.rl_container_drawer_content);
            iv_drawer_icon = view.findViewById(R.id.iv_drawer_icon);
            tv_drawer_title = view.findViewById(R.id.tv_drawer_text);
        }

        public void setValues(int icon_resource, String title)
        {
            iv_drawer_icon.setImageResource(icon_resource);
            tv_drawer_title.setText(title);
        }
    }
}
