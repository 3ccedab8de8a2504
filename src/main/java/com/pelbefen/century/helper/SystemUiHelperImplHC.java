/*
 * Base of the system bar helpers: it sets the decor view's system UI visibility from flags that
 * subclasses build, and it listens on the decor view to learn when the bars really change. show
 * and hide only request a state; isShowing and the listener follow what the system reports back,
 * tested against createTestFlags.
 */
package com.pelbefen.century.helper;

import android.app.Activity;
import android.view.View;

class SystemUiHelperImplHC implements View.OnSystemUiVisibilityChangeListener {
    final Activity mActivity;
    final int mLevel;
    final int mFlags;
    final SystemUiHelper.OnVisibilityChangeListener mOnVisibilityChangeListener;
    final View mDecorView;
    /**
     * Starts as showing, so the listener first hears from this class when the system reports the
     * test flag set.
     */
    boolean mIsShowing = true;

    SystemUiHelperImplHC(Activity activity, int level, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
        mActivity = activity;
        mLevel = level;
        mFlags = flags;
        mOnVisibilityChangeListener = onVisibilityChangeListener;
        mDecorView = activity.getWindow().getDecorView();
        // The decor view holds one such listener, so a later helper on the same window replaces
        // this one.
        mDecorView.setOnSystemUiVisibilityChangeListener(this);
    }

    void show() {
        mDecorView.setSystemUiVisibility(createShowFlags());
    }

    void hide() {
        mDecorView.setSystemUiVisibility(createHideFlags());
    }

    boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // The bars count as hidden while any of the test flags is still set
        boolean showing = (visibility & createTestFlags()) == 0;
        // Only a real change reaches the listener, so repeated reports of the same state are
        // dropped.
        if (showing != mIsShowing) {
            mIsShowing = showing;
            if (mOnVisibilityChangeListener != null) {
                mOnVisibilityChangeListener.onVisibilityChange(showing);
            }
        }
    }

    // VISIBLE shows the status bar, LOW_PROFILE hides (dims) it
    protected int createShowFlags() {
        return View.SYSTEM_UI_FLAG_VISIBLE;
    }

    protected int createHideFlags() {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    protected int createTestFlags() {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }
}
