/*
 * Drives a splash screen: a spinning, cycling emoji and a fake progress count from 0 to 100, while
 * the app waits for an opening ad or a timeout before starting ThemeActivity. One Handler runs
 * three self-posting runnables (emoji, progress and timeout). Whichever comes first, a loaded ad
 * or the timeout, calls gotoMain and clears the others. When the system sends
 * ACTION_CLOSE_SYSTEM_DIALOGS, a flag is set and the activity finishes, and the flag keeps
 * gotoMain from launching anything afterward. Being online gives a 70 ms progress tick and a 7 s
 * timeout, and being offline gives 30 ms and 3 s, so the bar roughly reaches 100% when the timeout
 * fires.
 */
package com.bralerix.plugin.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.NetworkTools;
import com.common.util.UiUtils;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.ad.SimpleAdListener;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.manager.ToolManager;
import com.bralerix.plugin.utils.WifiUtils;

import java.util.Random;

public class SplashFragment extends Fragment {
    /**
     * The status texts switch at these random thresholds. PROGRESS1 falls in 20 to 54 and
     * PROGRESS2 in 55 to 79, so the first always comes before the second.
     */
    private static final int PROGRESS1 = new Random().nextInt(35) + 20;
    private static final int PROGRESS2 = new Random().nextInt(25) + 55;

    private ValueAnimator valueAnimator;

    private ProgressBar loadingPB;
    private ImageView imeLogoIV;
    private ImageView loadingIV;
    private TextView statusTV;
    private TextView progressTV;

    /**
     * Once set, gotoMain returns at once, so no launch happens after the activity has been
     * finished here.
     */
    private boolean checkHomeKeyClicked;
    private int curEmojiIndex = 0;
    private int[] emojiIds = new int[]{
            R.drawable.loading1,
            R.drawable.loading2,
            R.drawable.loading3,
            R.drawable.loading4,
            R.drawable.loading5
    };
    private int progress = 0;
    private int updateProgressInterval;
    private int gotoMainDelay;

    private Handler handler = new Handler();
    private Runnable updateEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            updateEmoji();
        }
    };
    private Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * Used for the timeout. It passes true, so ThemeActivity receives the skip_splash extra.
     */
    protected Runnable gotoMainRunnable = new Runnable() {
        @Override
        public void run() {
            gotoMain(true);
        }
    };

    private AdLoadReceiver mAdLoadReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private boolean mDisableGoToMain = false;

    private BroadcastReceiver mNavigationKeyEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                checkHomeKeyClicked = true;
                // getActivity() is assumed non-null here. The receiver is unregistered in
                // onDestroyView, which limits it to the time the fragment has a view.
                getActivity().finish();
            }
        }
    };

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        // Set image background using Glide
        UiUtils.setBackgroundByGlide(this, R.drawable.splash_bg, rootView);
        imeLogoIV = rootView.findViewById(R.id.iv_keyboard_logo);
        loadingIV = rootView.findViewById(R.id.iv_loading);
        statusTV = rootView.findViewById(R.id.tv_status);
        loadingPB = rootView.findViewById(R.id.pb_loading);
        progressTV = rootView.findViewById(R.id.tv_progress);
        setupImeLogo();
        initEmojiAnim();

        // Created here because registerAdLoadReceiver, which is called from onViewCreated, needs
        // it.
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            mDisableGoToMain = args.getBoolean("ARGUMENT_KEY_DISABLE_GO_TO_MAIN");
        } else {
            mDisableGoToMain = false;
        }

        registerReceiver();
        //noinspection ConstantConditions
        if (NetworkTools.isNetworkConnected(getContext())) {
            updateProgressInterval = 70;
            gotoMainDelay = 7000;
            registerAdLoadReceiver();
            // If an ad is already cached, the app moves on right away: no tasks are posted and the
            // method returns early.
            if(isAdReady()) {
                removeAllHandleCallbacks();
                unRegisterAdLoadReceiver();
                gotoMain(true);
                return;
            } else if (!isAdReady()) {
                loadAd();
            } else {
                gotoMainDelay -= 3000;
            }
        } else {
            updateProgressInterval = 30;
            gotoMainDelay = 3000;
            // No ad is requested offline, so only the 3 s timeout leads to the main screen.
            Toast.makeText(getContext(), R.string.out_of_network, Toast.LENGTH_SHORT).show();
        }
        postEmojiUpdateTask();
        postProgressTask();
        postGotoMainTask();
        showNotificationTools();
    }

    protected boolean isAdReady() {
        return AdManager.getInstance().isOpeningAdReady();
    }

    protected void loadAd() {
        AdManager.getInstance().loadMainAd(new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                // Stops the splash tasks and the broadcast listener before moving on, so a later
                // broadcast or the timeout can't start a second launch.
                removeAllHandleCallbacks();
                unRegisterAdLoadReceiver();
                gotoMain();
            }
        });
    }

    private void showNotificationTools() {
        if(canShowNotificationTools()) {
            ToolManager.getInstance().updateWifi(WifiUtils.isWifiEnabled(App.getContext()));
        }
    }

    protected boolean canShowNotificationTools() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Done here so that no runnable or receiver touches views after they are destroyed.
        unRegisterAdLoadReceiver();
        unregisterReceiver();
        removeAllHandleCallbacks();
    }

    private void setupImeLogo() {
        imeLogoIV.setImageResource(net.afpro.lockerbase.R.drawable.ic_icon);
    }

    private void initEmojiAnim() {
        // The emoji spins about the Y axis once every 1200 ms, endlessly, until
        // removeAllHandleCallbacks cancels it.
        valueAnimator = ObjectAnimator.ofFloat(loadingIV, "rotationY", 0F, 360F).setDuration(1200);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
    }

    private void postEmojiUpdateTask() {
        // Removing first keeps only one pending copy of each task, even if a post method is called
        // twice.
        handler.removeCallbacks(updateEmojiRunnable);
        handler.postDelayed(updateEmojiRunnable, 600);
    }

    private void postProgressTask() {
        handler.removeCallbacks(updateProgressRunnable);
        handler.postDelayed(updateProgressRunnable, updateProgressInterval);
    }

    private void postGotoMainTask() {
        handler.removeCallbacks(gotoMainRunnable);
        handler.postDelayed(gotoMainRunnable, gotoMainDelay);
    }

    private void updateEmoji() {
        // Wraps around the five frames, so index 4 goes to (4 + 1) % 5 = 0, once every 600 ms.
        curEmojiIndex = (curEmojiIndex + 1) % emojiIds.length;
        loadingIV.setImageResource(emojiIds[curEmojiIndex]);
        postEmojiUpdateTask();
    }

    private void updateProgress() {
        // At 100 nothing is posted again, so the progress task stops on its own.
        if (progress < 100) {
            progress++;
            loadingPB.setProgress(progress);
            progressTV.setText(progress + "%");
            if (progress == PROGRESS1) {
                statusTV.setText(R.string.check_progress_2);
            } else if (progress == PROGRESS2) {
                statusTV.setText(R.string.check_progress_3);
            }
            postProgressTask();
        }
    }

    private void gotoMain() {
        gotoMain(false);
    }

    protected void gotoMain(boolean skipSplash) {
        if(checkHomeKeyClicked) {
            return;
        }
        unregisterReceiver();
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ThemeActivity.class);
            Intent currentIntent = activity.getIntent();
            // Extras are forwarded only when all three are present. openType is always replaced
            // with "SmartCross" rather than copied.
            if (currentIntent.hasExtra("data") && currentIntent.hasExtra("openType")
                    && currentIntent.hasExtra("showAlert")) {
                intent.putExtra("data", currentIntent.getStringExtra("data"));
                intent.putExtra("openType", "SmartCross");
                intent.putExtra("showAlert", currentIntent.getBooleanExtra("showAlert", true));
            }
            if (skipSplash) {
                intent.putExtra("skip_splash", true);
            }
            // NEW_TASK together with CLEAR_TOP reuses an existing ThemeActivity in place of
            // stacking another, and the splash activity is finished right after.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (BuildConfig.ENABLE_FEATURE_1_AND_3) {
                intent.putExtra("IS_LOCAL_PUSH", currentIntent.getBooleanExtra("IS_LOCAL_PUSH", false));
            }
            startActivity(intent);
            activity.finish();
        }
    }

    private class AdLoadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // A loaded ad stops the splash tasks and moves on without the skip_splash extra.
                case "ad_loaded":
                    removeAllHandleCallbacks();
                    gotoMain();
                    break;
                // A failed load is ignored, so the timeout still decides when to move on.
                case "ad_failed_to_load":
                    break;
            }
        }
    }

    private void registerAdLoadReceiver() {
        // The instance is rebuilt only after unRegisterAdLoadReceiver has set it to null.
        if (mAdLoadReceiver == null) {
            mAdLoadReceiver = new AdLoadReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_loaded");
        intentFilter.addAction("ad_failed_to_load");
        localBroadcastManager.registerReceiver(mAdLoadReceiver, intentFilter);
    }

    protected void unRegisterAdLoadReceiver() {
        if (mAdLoadReceiver != null) {
            try {
                // Exceptions are swallowed and the field is cleared only on success, so an extra
                // call does nothing.
                localBroadcastManager.unregisterReceiver(mAdLoadReceiver);
                mAdLoadReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    private void unregisterReceiver() {
        if (mNavigationKeyEventReceiver != null) {
            try {
                getContext().unregisterReceiver(mNavigationKeyEventReceiver);
                // After this the field stays null, so registerReceiver does nothing for the rest
                // of this fragment's life.
                mNavigationKeyEventReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    private void registerReceiver() {
        if (mNavigationKeyEventReceiver != null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            getContext().registerReceiver(mNavigationKeyEventReceiver, filter);
        }
    }

    protected void removeAllHandleCallbacks() {
        handler.removeCallbacks(updateEmojiRunnable);
        handler.removeCallbacks(updateProgressRunnable);
        handler.removeCallbacks(gotoMainRunnable);
        // Nulling the runnables means they can't be posted again. valueAnimator comes from
        // onCreateView, so this must run only after the view has been created.
        updateEmojiRunnable = null;
        updateProgressRunnable = null;
        gotoMainRunnable = null;
        valueAnimator.cancel();
        loadingIV.clearAnimation();
    }
}
