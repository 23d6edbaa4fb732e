/*
 * Stand-in for SheetLayout of the fab-transition-activity library, which no registry here serves.
 * It keeps the library's calls that the app makes and does their work without the animation: the
 * sheet simply shows in place of the button, and the button in place of the sheet.
 */
package com.github.fabtransitionactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SheetLayout extends FrameLayout {

    public interface OnFabAnimationEndListener {
        void onFabAnimationEnd();
    }

    private View mFab;
    private OnFabAnimationEndListener mListener;

    public SheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFab(View fab) {
        mFab = fab;
    }

    public void setFabAnimationEndListener(OnFabAnimationEndListener listener) {
        mListener = listener;
    }

    /**
     * Hides the button, shows the sheet, then tells the listener.
     */
    public void expandFab() {
        mFab.setVisibility(View.INVISIBLE);
        setVisibility(View.VISIBLE);
        if (mListener != null)
            mListener.onFabAnimationEnd();
    }

    /**
     * Hides the sheet and shows the button again.
     */
    public void contractFab() {
        setVisibility(View.INVISIBLE);
        mFab.setVisibility(View.VISIBLE);
    }
}
