/*
 * The Attacher does the work. Once attached to a view, it records the touch-down point only when
 * its ViewHandler says the view is at its top; on touch-up it compares the downward distance with
 * PULL_DISTANCE_DP and calls the OnPullToRefreshListener. setRefreshing and setRefreshComplete
 * show and hide a progress bar that it adds to the view's parent on first use.
 */
package com.fa.touch.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull to refresh for a scrolling view: a downward pull that starts with the view at its top calls
 * the listener, and an indeterminate progress bar over the top of the view shows a refresh.
 */
public class PullToRefreshView {
    /**
     * A threshold in dp, turned into pixels by the display density: at density 2.0 a pull must go
     * past 128 pixels.
     */
    private static final int PULL_DISTANCE_DP = 64;

    public interface OnPullToRefreshListener {
        void onRefresh();
    }

    public interface ViewHandler<T extends View> {
        boolean isScrolledToTop(T view);
    }

    public static class Attacher implements View.OnTouchListener {
        private final Context mContext;
        private View mView;
        private ViewHandler<View> mHandler;
        private OnPullToRefreshListener mListener;
        private ProgressBar mProgressBar;
        /**
         * NaN marks that no pull is in progress; subtracting from NaN gives NaN, and NaN > x is
         * false, so an up with no down at the top never refreshes.
         */
        private float mStartY = Float.NaN;

        /**
         * Does not attach; attach must run before any touch counts or setRefreshing is called.
         */
        public Attacher(Activity activity) {
            mContext = activity;
        }

        /**
         * Attaches to the view, taking it as at its top when it has not scrolled.
         */
        public Attacher(View view) {
            mContext = view.getContext();
            attach(view, new ViewHandler<View>() {
                @Override
                public boolean isScrolledToTop(View view) {
                    return view.getScrollY() == 0;
                }
            });
        }

        @SuppressWarnings("unchecked")
        public <T extends View> void attach(T view, ViewHandler<T> handler) {
            mView = view;
            mHandler = (ViewHandler<View>) handler;
            view.setOnTouchListener(this);
        }

        public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
            mListener = listener;
        }

        /**
         * Always returns false, so the view still gets every touch for its own scrolling.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch that starts below the top leaves NaN, so scrolling back up and
                    // dragging further in the same gesture does not refresh.
                    mStartY = mHandler.isScrolledToTop(view) ? event.getY() : Float.NaN;
                    break;
                case MotionEvent.ACTION_UP:
                    float pulled = event.getY() - mStartY;
                    if (pulled > PULL_DISTANCE_DP * view.getResources().getDisplayMetrics().density
                            && mListener != null)
                        mListener.onRefresh();
                    mStartY = Float.NaN;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mStartY = Float.NaN;
                    break;
            }
            return false;
        }

        public void setRefreshing() {
            if (mProgressBar == null) {
                // Made once, on the first refresh, and added to the view's parent, which must be a
                // ViewGroup; FrameLayout params with TOP gravity place it along the top edge.
                mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
                mProgressBar.setIndeterminate(true);
                ((ViewGroup) mView.getParent()).addView(mProgressBar, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            }
            mProgressBar.setVisibility(View.VISIBLE);
        }

        public void setRefreshComplete() {
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);
        }
    }
}
