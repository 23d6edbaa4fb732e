/*
 * Binds two views of a FeedFragment by resource id into its mSheetLayout and mFab fields. Each
 * lookup uses findRequiredView, which reports the quoted field name when the id is missing. unbind
 * nulls both fields, so the fragment keeps no stale view references.
 */
package com.fa.touch.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.fa.touch.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.fabtransitionactivity.SheetLayout;

public class FeedFragment$$ViewBinder<T extends FeedFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.bottom_sheet, "field 'mSheetLayout'");
        target.mSheetLayout = finder.castView(view, R.id.bottom_sheet, "field 'mSheetLayout'");
        view = finder.findRequiredView(source, R.id.fabbutton, "field 'mFab'");
        target.mFab = finder.castView(view, R.id.fabbutton, "field 'mFab'");
    }

    @Override
    public void unbind(T target) {
        target.mSheetLayout = null;
        target.mFab = null;
    }
}
