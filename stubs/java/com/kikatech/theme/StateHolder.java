// Stand-in for the keyboard SDK (com.kikatech.theme), which no registry serves: the state of the
// keyboard this theme belongs to.
package com.kikatech.theme;

public class StateHolder {

    /** No candidate keyboard is installed; the package is the one to install. */
    public static final int NOT_INSTALLED = 1;
    /** Installed, but none of its input methods is enabled. */
    public static final int NOT_ENABLED = 2;
    /** Enabled, but not the current input method. */
    public static final int NOT_CURRENT = 3;
    /** The current input method. */
    public static final int CURRENT = 4;

    private int mStatus;
    private String mPackageName;

    public StateHolder(int status, String packageName) {
        mStatus = status;
        mPackageName = packageName;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
