/*
 * Builds the pager's pages on demand. Positions 0 and 1 become RecordingListFragment instances
 * given their position, both holding headerView as spareView, and position 2 becomes a
 * ContactListFragment. Titles are string resources indexed by position.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

/**
 * Serves the three call tabs of the View Pager: all calls, favorites and contacts.
 */
class CallTabsAdapter extends FragmentStatePagerAdapter {

    private int pageCount = 3;

    private Context context;

    /**
     * The most recently created tab-0 fragment; tab 1 is not stored here.
     */
    RecordingListFragment currentFragment;

    /**
     * Must be set before the pager asks for pages, since getItem copies it into each list
     * fragment.
     */
    public View headerView;

    /**
     * Returns the list fragment for tab 0 or 1 through instantiateItem, which reuses the page the
     * pager already holds or creates it. The contacts tab and any other position give null.
     */
    public RecordingListFragment getFragmentAt(ViewPager pager, int position) {

        if (position == 0 || position == 1) {

            return (RecordingListFragment) instantiateItem(pager, position);

        }

        return null;

    }

    private static int titleIds[] = {
            R.string.all_calls,
            R.string.favorites,
            R.string.contacts
    };

    public CallTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {

            currentFragment = RecordingListFragment.newInstance(0);

            currentFragment.spareView = headerView;

            return currentFragment;

        } else if (position == 1) {

            RecordingListFragment f = RecordingListFragment.newInstance(1);

            f.spareView = headerView;

            return f;
        } else if (position == 2) {

            return ContactListFragment.newInstance("", "");
        }
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (pageCount >= position) {
            Resources resources = context.getResources();
            return resources.getString(titleIds[position]);
        }
        Log.w("TabOptions", "getPageTitle: " + position);
        return "UNKNOWN";
    }
}
