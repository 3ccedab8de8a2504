package com.pelbefen.century.helper;

import android.app.Activity;
import android.view.View;

class SystemUiHelperImplHC implements View.OnSystemUiVisibilityChangeListener {
    final Activity mActivity;
    final int mLevel;
    final int mFlags;
    final SystemUiHelper.OnVisibilityChangeListener mOnVisibilityChangeListener;
    final View mDecorView;
    boolean mIsShowing = true;

    SystemUiHelperImplHC(Activity activity, int level, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
        mActivity = activity;
        mLevel = level;
        mFlags = flags;
        mOnVisibilityChangeListener = onVisibilityChangeListener;
        mDecorView = activity.getWindow().getDecorView();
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
        if (showing != mIsShowing) {
            mIsShowing = showing;
            if (mOnVisibilityChangeListener != null) {
                mOnVisibilityChangeListener.onVisibilityChange(showing);
            }
        }
    }

    // Raw system UI visibility flag values: 0 shows the status bar, 1 hides (dims) it
    protected int createShowFlags() {
        return 0;
    }

    protected int createHideFlags() {
        return 1;
    }

    protected int createTestFlags() {
        return 1;
    }
}
