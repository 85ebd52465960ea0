/*
 * Keeps two parallel lists filled by addFragment, so the fragment and the title at the same index
 * form one page.
 */
package com.tech.linez.brixlanedriver.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, one fragment a tab, with the tab titles in the order they are added.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragment_list = new ArrayList<>();
    private final List<String> title_list = new ArrayList<>();

    public TabsPagerAdapter(FragmentManager fragment_manager) {
        // Only the page on screen is resumed; the other pages go no further than started.
        super(fragment_manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragment_list.add(fragment);
        title_list.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below getCount, because both lists are read directly by index.
        return fragment_list.get(position);
    }

    @Override
    public int getCount() {
        return fragment_list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title_list.get(position);
    }
}
