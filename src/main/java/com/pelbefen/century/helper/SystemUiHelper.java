package com.pelbefen.century.helper;

/**
 * Shows and hides the system bars of an activity. The implementations (SystemUiHelperImplHC and
 * its subclasses) take a level: 0 dims the bars, 1 also hides the status bar, 2 also the
 * navigation bar, and 3 uses immersive mode (flag 2 makes it sticky).
 */
public final class SystemUiHelper {

    private SystemUiHelper() {
    }

    /**
     * Told when the system bars appear or disappear.
     */
    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }
}
