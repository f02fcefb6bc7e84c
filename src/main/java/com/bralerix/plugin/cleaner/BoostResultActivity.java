/*
 * Plays a multi-step boost animation, then reveals either a result-plus-ad panel or a plain done
 * panel, depending on whether a done ad has arrived. startAnimation starts a 15 s counter
 * alongside looping star, shooting-star and rocket jitter sets. The counter's end callback starts
 * a chain in which each step's end listener starts the next, from animStep2 through animStep6. The
 * adLoaded and resultShown flags link that chain to showDoneAdView, which may run before or after
 * the chain ends, so the right panel appears in either order. Views, ad ids and launch flags reach
 * the base class through its overridden hooks.
 */
package com.bralerix.plugin.cleaner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.manager.ToolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BoostResultActivity extends ResultBaseActivity {

    /**
     * View ids of the twinkling stars; findViews resolves them into starIVs index by index, so
     * both arrays have the same length.
     */
    private static final int[] starIds = {R.id.start1, R.id.start2, R.id.start3, R.id.start4};
    /**
     * The same pattern for the falling stars, resolved into shootingStarIVs.
     */
    private static final int[] shootingStarIds = {R.id.shooting_start1, R.id.shooting_start2, R.id.shooting_start3, R.id.shooting_start4};

    /**
     * Target of the counter and the size shown in boostedSizeTV; loaded from DataManager in init
     * and replaced with a random amount in showDoneAdView.
     */
    private int boostResult;

    /**
     * Looping sets from the first stage, kept so stopStep1Anims can end them all once the counter
     * finishes; the counter itself is not in this list.
     */
    private final List<Animator> step1Animators = new ArrayList<>();

    private View rocketIV;
    private View[] starIVs;
    private View[] shootingStarIVs;
    private View boostingContainer;
    private TextView boostingNumTV;
    private TextView boostingUnitTV;
    private View descTV;
    private View backgroundCloudIV;
    private View foregroundCloudIV;
    private View rocketJetIV;
    private View doneIV;
    private TextView boostedSizeTV;

    /**
     * Set once a done ad is ready; animStep6 reads it to choose the ad panel over the plain
     * result.
     */
    private boolean adLoaded;
    /**
     * Set once the plain result panel is on screen, so a done ad that arrives afterwards swaps
     * that panel for the ad.
     */
    private boolean resultShown;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_boost_result;
    }

    @Override
    protected void setViews() {

    }

    @Override
    protected int getProcessingAdIdUnit() {
        // The base class takes ad units as ints, so each of these getters returns the enum
        // constant's ordinal.
        return AdConstants.AdUnit.Native_Boosting.ordinal();
    }

    @Override
    protected int getDefaultProcessingAdIdUnit() {
        return AdConstants.AdUnit.Native_Boosting_Default.ordinal();
    }

    @Override
    protected int getDoneAdIdUnit() {
        return AdConstants.AdUnit.Native_Boost_done.ordinal();
    }

    @Override
    protected int getDefaultDoneAdIdUnit() {
        return AdConstants.AdUnit.Native_Boost_done_Default.ordinal();
    }

    @Override
    protected void init() {
        super.init();
        // Narrowed to int because the counter animator and DataSize.getSize work on ints.
        boostResult = (int) DataManager.getLastBoost();
    }

    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, BoostResultActivity.class);
        // NEW_TASK lets callers start this screen from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void findViews() {
        super.findViews();

        rocketIV = findViewById(R.id.rocketIV);
        starIVs = new View[starIds.length];
        for (int i = 0; i < starIds.length; i++) {
            starIVs[i] = findViewById(starIds[i]);
        }
        shootingStarIVs = new View[shootingStarIds.length];
        for (int i = 0; i < shootingStarIds.length; i++) {
            shootingStarIVs[i] = findViewById(shootingStarIds[i]);
        }

        boostingContainer = findViewById(R.id.boostingContainer);
        boostingNumTV = findViewById(R.id.boostingNumTV);
        boostingUnitTV = findViewById(R.id.boostingUnitTV);
        descTV = findViewById(R.id.descTV);
        backgroundCloudIV = findViewById(R.id.backgroundCloudIV);
        foregroundCloudIV = findViewById(R.id.foregroundCloudIV);
        rocketJetIV = findViewById(R.id.rocketJetIV);
        doneIV = findViewById(R.id.doneIV);
        boostedSizeTV = findViewById(R.id.boostedSizeTV);

        // Shows the size loaded in init; showDoneAdView overwrites this text later.
        boostedSizeTV.setText(getString(R.string.memory_result, DataSize.getFormattedSize(boostResult)));
    }

    @Override
    protected void showDoneAdView() {
        adLoaded = true;

        // Picks a size of 30 to 99 MB: nextInt(100) gives 0 to 99 and anything under 30 is raised
        // to 30, so a draw of 12 becomes 30 and is formatted as 30*1024*1024 = 31457280. A counter
        // that is already running keeps the end value it captured when it was created.
        boostResult = (new Random(System.currentTimeMillis())).nextInt(100);
        if (boostResult < 30) {
            boostResult = 30;
        }
        boostedSizeTV.setText(getString(R.string.memory_result, DataSize.getFormattedSize(((long)boostResult)*1024*1024)));

        stopAnimation();

        // If animStep6 already took the no-ad path, the done panel fades out in 100 ms and the ad
        // panel comes in; otherwise animStep6 sees adLoaded and shows the ad panel itself.
        if (resultShown) {
            hideBoostingResult(100);
            showTopResultAndAD(400);
        }
        ToolManager.getInstance().updateBoost();
    }

    @Override
    protected void startAnimation() {
        // Only the counter's end listener moves on to step 2; the three looping groups run until
        // stopStep1Anims ends them.
        animBoosting();
        animStars();
        animShootingStars();
        rocketAnim(rocketIV);
    }

    private void animBoosting() {
        // Counts from 0 to boostResult over 15 s and turns each frame's integer into a
        // number-and-unit pair for the two text views.
        ValueAnimator animator = ValueAnimator.ofInt(0, boostResult);
        animator.setDuration(15000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                DataSize dataSize = DataSize.getSize((int) animation.getAnimatedValue());
                boostingNumTV.setText(dataSize.value);
                boostingUnitTV.setText(dataSize.unit);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Android also calls onAnimationEnd after a cancel or an early end, so stopping the
            // counter in any way still starts step 2.
            @Override
            public void onAnimationEnd(Animator animation) {
                animStep2();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        // Registered with the base class's list, not step1Animators.
        addAnimatorToList(animator);
    }

    private void animStars() {
        for (View starIV : starIVs) {
            starAnim(starIV);
        }
    }

    private void starAnim(View starView) {
        // rotation
        int amplitude = mRandom.nextInt(6) + 5;
        // Rocks the star between -amplitude and +amplitude degrees, where amplitude is 5 to 10
        // from nextInt(6)+5; REVERSE mode swings it back without a jump.
        ObjectAnimator starAnim1 = ObjectAnimator.ofFloat(starView, "rotation", -amplitude, 0, amplitude);
        starAnim1.setDuration(400).setInterpolator(new LinearInterpolator());
        starAnim1.setRepeatCount(ObjectAnimator.INFINITE);
        starAnim1.setRepeatMode(ObjectAnimator.REVERSE);

        // alpha
        float endAlpha = (mRandom.nextInt(4) + 2) * 0.1f;
        // Dims from fully opaque through 0.2 to 0.5 (nextInt(4)+2 tenths) down to invisible, then
        // plays back.
        ObjectAnimator starAnim2 = ObjectAnimator.ofFloat(starView, "alpha", 1f, endAlpha, 0f);
        starAnim2.setDuration(400).setInterpolator(new LinearInterpolator());
        starAnim2.setRepeatCount(ObjectAnimator.INFINITE);
        starAnim2.setRepeatMode(ObjectAnimator.REVERSE);

        // scaleX
        float minScale = (mRandom.nextInt(5) + 1) * 0.1f;
        // Shrinks to 0.1 to 0.5 of full size and back; the keyframes already return to 1, so the
        // default RESTART repeat loops smoothly, and scaleY shares minScale to keep the star's
        // proportions.
        ObjectAnimator starAnim3 = ObjectAnimator.ofFloat(starView, "scaleX", 1f, minScale, 1f);
        starAnim3.setDuration(400).setInterpolator(new LinearInterpolator());
        starAnim3.setRepeatCount(ObjectAnimator.INFINITE);

        // scaleY
        ObjectAnimator starAnim4 = ObjectAnimator.ofFloat(starView, "scaleY", 1f, minScale, 1f);
        starAnim4.setDuration(400).setInterpolator(new LinearInterpolator());
        starAnim4.setRepeatCount(ObjectAnimator.INFINITE);

        // All four share a 400 ms period and run in parallel, so each star pulses as one.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(starAnim1, starAnim2, starAnim3, starAnim4);
        animatorSet.start();

        step1Animators.add(animatorSet);
    }

    private void animShootingStars() {
        for (View shootingIV : shootingStarIVs) {
            shootingStarAnim(shootingIV);
        }
    }

    private void shootingStarAnim(View shootingStarView) {
        // translation
        int endY = mRandom.nextInt(300) + 500;
        long startDelay = mRandom.nextInt(200) + 200;
        long duration = mRandom.nextInt(200) + 500;
        // Each star falls 500 to 799 px in 500 to 699 ms after a first delay of 200 to 399 ms; the
        // values are drawn per star, so the stars fall out of step.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(shootingStarView, "translationY", 0, endY);
        animator1.setDuration(duration).setInterpolator(new LinearInterpolator());
        animator1.setStartDelay(startDelay);
        animator1.setRepeatCount(ObjectAnimator.INFINITE);
        animator1.setRepeatMode(ObjectAnimator.RESTART);

        // alpha
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(shootingStarView, "alpha", 1f, 0f);
        // The fade lasts twice as long as the fall: with a 600 ms fall, alpha is 0.5 when the fall
        // restarts at 600 ms and reaches 0 at 1200 ms.
        animator2.setDuration(duration * 2).setInterpolator(new LinearInterpolator());
        animator2.setStartDelay(startDelay);
        animator2.setRepeatCount(ObjectAnimator.INFINITE);
        animator2.setRepeatMode(ObjectAnimator.RESTART);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2);
        animatorSet.start();

        step1Animators.add(animatorSet);
    }

    private void rocketAnim(final View rocketView) {
        // 平移
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rocketView, "translationX", -10, 0, 10);
        animator1.setDuration(200).setInterpolator(new LinearInterpolator());
        animator1.setRepeatCount(ObjectAnimator.INFINITE);
        animator1.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rocketView, "translationY", 10, 0, -10);
        animator2.setDuration(200).setInterpolator(new LinearInterpolator());
        animator2.setRepeatCount(ObjectAnimator.INFINITE);
        animator2.setRepeatMode(ObjectAnimator.REVERSE);

        // scaleX
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(rocketView, "scaleX", 1f, 0.9f, 1f);
        animator3.setDuration(200).setInterpolator(new LinearInterpolator());
        animator3.setRepeatCount(ObjectAnimator.INFINITE);

        // scaleY
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(rocketView, "scaleY", 1f, 0.9f, 1f);
        animator4.setDuration(200).setInterpolator(new LinearInterpolator());
        animator4.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2, animator3, animator4);
        animatorSet.start();

        step1Animators.add(animatorSet);
    }

    private void animStep2() {
        // The loops are ended first so nothing keeps animating the views being hidden; then those
        // views vanish and the rocket drops.
        stopStep1Anims();
        fadeOutStep1Views();
        downRocketAnim();
    }

    private void stopStep1Anims() {
        for (Animator animator : step1Animators) {
            // Ends every looping set; clearing the list afterwards leaves nothing for a second
            // call.
            animator.end();
        }
        step1Animators.clear();
    }

    private void fadeOutStep1Views() {
        for (View starIV : starIVs) {
            // A 10 ms duration makes these hides practically instant.
            fadeOut(starIV, 10);
        }
        for (View shootingIV : shootingStarIVs) {
            fadeOut(shootingIV, 10);
        }

        fadeOut(boostingContainer, 10);
        fadeOut(descTV, 10);
    }

    private void downRocketAnim() {
        // Drops the rocket by the distance between the two views' bottom edges; a rocket bottom of
        // 600 and a jet bottom of 900 give 300 px. Both positions are read now, after layout.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rocketIV, "translationY", 0, rocketJetIV.getBottom() - rocketIV.getBottom());
        animator.setDuration(200).setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animStep3();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void animStep3() {
        // Reverses the drop back to translation 0 while the jet slides up by its own height into
        // place and the clouds fade in, all over 200 ms.
        Animator rocketAnim = upAnim(rocketIV, rocketJetIV.getBottom() - rocketIV.getBottom(), 0, 200);
        upAnim(rocketJetIV, rocketJetIV.getHeight(), 0, 200);
        fadeIn(backgroundCloudIV, 200);
        fadeIn(foregroundCloudIV, 200);

        // Only the rocket's end starts step 4; the jet and the clouds share the same 200 ms
        // duration.
        rocketAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animStep4();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private Animator upAnim(final View view, int fromY, int toY, int duration) {
        // Made visible first so a hidden view such as the jet can be seen while it slides; the
        // started animator is returned so callers can chain on its end.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
        animator.setDuration(duration).setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.start();
        return animator;
    }

    private void fadeIn(final View view, int duration) {
        view.setVisibility(View.VISIBLE);
        // Visibility is set as well, because a GONE or INVISIBLE view would not show any alpha
        // change.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    private void animStep4() {
        // Flies the rocket up by its bottom coordinate, so its bottom edge ends at the parent's
        // top; a bottom of 800 gives translationY -800.
        Animator animator = upAnim(rocketIV, 0, -rocketIV.getBottom(), 200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animStep5();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void animStep5() {
        // The rocket is off-screen by now; GONE keeps it out of later layout.
        rocketIV.setVisibility(View.GONE);

        // The jet's fade drives step 6; the background and foreground clouds follow 100 ms and 200
        // ms later, so the scene clears back to front.
        Animator rocketJetAnim = fadeOut(rocketJetIV, 200);
        fadeOutDelay(backgroundCloudIV, 200, 100);
        fadeOutDelay(foregroundCloudIV, 200, 200);

        rocketJetAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animStep6();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private Animator fadeOutDelay(final View view, int duration, int delay) {
        // Only alpha changes, after the delay; visibility stays as it was.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setStartDelay(delay);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    private void animStep6() {
        rocketJetIV.setVisibility(View.GONE);

        rocketJetIV.setVisibility(View.GONE);
        rocketJetIV.setVisibility(View.GONE);

        // The plain result appears only when no done ad has arrived by now; showDoneAdView covers
        // an ad that arrives later.
        if (adLoaded) {
            showTopResultAndAD(400);
        } else {
            showBoostingResult(400);
        }
    }

    private void showTopResultAndAD(int duration) {
        scaleIn(mResultContainer, duration);
        fadeIn(mAdContainer, duration);
    }

    private void showBoostingResult(int duration) {
        fadeIn(boostingContainer, duration);
        fadeIn(descTV, duration);
        scaleIn(doneIV, duration);
        // Recorded so showDoneAdView knows to hide this panel before it shows the ad.
        resultShown = true;
    }

    private void hideBoostingResult(int duration) {
        // Hides the three views that showBoostingResult revealed; showDoneAdView uses 100 ms, so
        // the panel clears before the 400 ms ad reveal finishes.
        fadeOut(boostingContainer, duration);
        fadeOut(descTV, duration);
        fadeOut(doneIV, duration);
    }

}
