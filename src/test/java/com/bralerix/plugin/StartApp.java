/*
 * Drives the app under Robolectric as a runnable entry point. start() builds the first intent,
 * then steps the main looper in 100 ms slices. Whenever the current activity starts another
 * activity of this app, start() switches to it, so the printed tree and the screenshot belong to
 * the last activity followed. launch() loads the component class by name and runs it through
 * setup. print() walks only the visible part of the view tree. ThemeServer is started before
 * anything launches and is stopped after the screenshot is saved.
 */
package com.bralerix.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.server.ThemeServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start command, not a test: runs the app as a phone would, in Robolectric. It starts the theme
 * server stand-in, launches the launcher activity (or -Dstart.activity=CLASS, with -Dstart.extras=k=v,k=v),
 * lets the main looper run -Dstart.seconds (default 5) of simulated time, following the activities
 * the app starts, then prints the foreground activity, its shown views and any dialog, and saves
 * the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ThemeServer.start();
        Context context = ApplicationProvider.getApplicationContext();
        // When start.activity names a class, this intent is replaced below; ComponentName(context,
        // name) pairs that class with this app's package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = System.getProperty("start.activity", "");
        if (!name.isEmpty()) {
            intent = new Intent().setComponent(new ComponentName(context, name));
        }
        // Pairs without '=' are skipped, including the single empty piece an unset property gives.
        // The key ends at the first '=', so "a=b=c" puts extra a with value "b=c". All extras are
        // strings.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Activity activity = launch(intent);
        // With the default of 5 seconds this makes 50 steps of 100 ms of looper time.
        long steps = Long.getLong("start.seconds", 5) * 10;
        for (int i = 0; i < steps; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives threads other than the main looper time to run between slices.
            Thread.sleep(20);
            // Only intents started by the activity currently followed are checked, and each step
            // reads at most one of them.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            // Only explicit intents into this app's own package are followed; other intents are
            // printed and left alone.
            if (next.getComponent() != null
                    && context.getPackageName().equals(next.getComponent().getPackageName())) {
                // The previous activity is neither paused nor finished; it is simply no longer
                // followed.
                activity = launch(next);
            } else {
                System.out.println("Started outside the app: " + next);
            }
        }
        System.out.println("Foreground activity: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // This is the latest dialog of the whole run, and it is printed only if it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), "  ");
        }
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode is what makes
        // draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
        ThemeServer.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked. The class comes from the intent's component, which the loop above
        // only follows when it is non-null.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // isShown() is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids that are not resource ids, for example generated
            // ones; such a view is printed without an id.
            try {
                id = view.getResources().getResourceEntryName(view.getId()) + " ";
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two more spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
