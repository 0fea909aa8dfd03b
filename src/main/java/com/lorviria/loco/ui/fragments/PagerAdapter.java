package com.lorviria.loco.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three tabs of MainPage: MY ACCOUNT, FOLLOWING and FOLLOWERS.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Tab1MyAccount();
            case 1:
                return new ShowFollowingUsers();
            // Every position other than 0 and 1 yields the followers tab. getCount keeps positions
            // within 0..2.
            default:
                return new Tab3Followers();
        }
    }

    @Override
    public int getCount() {
        // Must match the cases of getItem.
        return 3;
    }
}
