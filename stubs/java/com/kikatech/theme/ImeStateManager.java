// Stand-in for the keyboard SDK (com.kikatech.theme), which no registry serves: works out the
// state of the theme's keyboard from the packages and input methods on the device.
package com.kikatech.theme;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.common.util.PackageUtil;
import com.common.util.PackageUtils;
import com.kikatech.theme.core.config.model.DownloadList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImeStateManager {

    /** Candidates until the server's download list replaces them, most preferred first. */
    private static final List<String> DEFAULT_CANDIDATES = Arrays.asList(
            "com.qisiemoji.inputmethod", "com.emoji.ikeyboard", "com.example.keyboard");

    private static final ImeStateManager sInstance = new ImeStateManager();

    private List<String> mCandidates = new ArrayList<>(DEFAULT_CANDIDATES);

    public static ImeStateManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mCandidates = new ArrayList<>(DEFAULT_CANDIDATES);
    }

    /** Replaces the candidates with the packages of the list, in its order; an empty list is ignored. */
    public void resetMainKeyboardMatchConfigs(List<DownloadList.Keyboard> keyboards) {
        List<String> candidates = new ArrayList<>();
        for (DownloadList.Keyboard keyboard : keyboards) {
            if (keyboard != null && !TextUtils.isEmpty(keyboard.pkgName)) {
                candidates.add(keyboard.pkgName);
            }
        }
        if (!candidates.isEmpty()) {
            mCandidates = candidates;
        }
    }

    /** The candidate packages, comma-joined. */
    public String getCandidates(Context context) {
        return TextUtils.join(",", mCandidates);
    }

    /**
     * The state of the best installed candidate: the current input method first, then an
     * enabled one, then an installed one; status 1 with the first candidate when none is installed.
     */
    public StateHolder getState(Context context) {
        String current = PackageUtils.getActivatedIMEPackageName(context);
        List<String> enabled = new ArrayList<>();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
                enabled.add(info.getPackageName());
            }
        }
        StateHolder best = new StateHolder(StateHolder.NOT_INSTALLED, mCandidates.get(0));
        for (String pkg : mCandidates) {
            int status;
            if (pkg.equals(current)) {
                status = StateHolder.CURRENT;
            } else if (enabled.contains(pkg)) {
                status = StateHolder.NOT_CURRENT;
            } else if (PackageUtil.isPackageInstalled(context, pkg)) {
                status = StateHolder.NOT_ENABLED;
            } else {
                continue;
            }
            if (status > best.getStatus()) {
                best = new StateHolder(status, pkg);
            }
        }
        return best;
    }
}
