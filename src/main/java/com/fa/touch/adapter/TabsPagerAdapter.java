/*
 * Manages the fragments directly: instantiateItem and destroyItem queue add, attach and detach
 * steps on one shared transaction, and finishUpdate commits that transaction and runs it at once.
 * setPrimaryItem moves menu visibility to the page now shown.
 */
package com.fa.touch.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fa.touch.fragment.FeedFragment;
import com.fa.touch.fragment.FriendsFragment;
import com.fa.touch.fragment.MessagesFragment;
import com.fa.touch.fragment.NotificationsFragment;

/**
 * The four tab pages, in MainActivity's tab order. Each page's fragment is added once under a tag
 * of the pager's id and its position, detached when the pager drops it and attached again when it
 * comes back. Only the page shown has its menu visible.
 */
public class TabsPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public TabsPagerAdapter(FragmentManager fm, Context context) {
        mFragmentManager = fm;
    }

    /**
     * Makes a new fragment for a position; it is only called when no fragment with that position's
     * tag exists yet. Any position from 3 up gives the notifications page.
     */
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return FeedFragment.newInstance();
            case 1:
                return FriendsFragment.newInstance();
            case 2:
                return MessagesFragment.newInstance();
            default:
                return NotificationsFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();
        // With container id 7 and position 2 the tag is android:switcher:7:2, so a fragment the
        // FragmentManager already holds is found and reattached instead of being added twice.
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // New pages start with their menu hidden until setPrimaryItem picks them.
        if (fragment != mCurrentPrimaryItem)
            fragment.setMenuVisibility(false);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null)
                mCurrentPrimaryItem.setMenuVisibility(false);
            fragment.setMenuVisibility(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // executePendingTransactions right after the commit makes the fragments' views exist
            // before the pager checks them with isViewFromObject.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
