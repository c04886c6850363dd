/*
 * Boots the app the way a launcher would and reports the first real screen. launch() builds
 * SplashPage from the package's launch intent and advances the main looper's clock three seconds
 * so the splash's delayed start fires. It then builds whichever activity the splash started.
 * start() prints that screen's class and every visible text in its view tree, and expects
 * TutorialFragment; StartScreensTest reuses launch() to see where a later start lands.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as a launcher does: SplashPage from its launcher intent, past the 3 s splash, then
 * the screen it opens, whose name and texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        assertEquals(TutorialFragment.class, screen.getClass());
    }

    /** Launches SplashPage, waits out its delay and opens the activity it starts. */
    static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashPage splash = Robolectric.buildActivity(SplashPage.class, launcher).setup().get();
        // Idling for 3000 ms runs each main-looper task posted with a delay up to that; a shorter
        // wait leaves the splash running and the isFinishing assertion fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The new screen is built from the splash's own intent, so any extras the splash set reach
        // it.
        return (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    /**
     * A component name that cannot be loaded fails the test as an AssertionError rather than a
     * checked exception.
     */
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only each TextView's own visibility is checked, so text inside a hidden parent layout is
     * still printed.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
