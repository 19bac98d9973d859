package com.elnenex.touch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnenex.plugin.plugin.BasePlugin;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Loads the plug-in over a fresh Activity as the host does, and drives the screen as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestCase {
    protected Activity activity;
    protected TouchPlugin plugin;

    @Before
    public void loadPlugin() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = (TouchPlugin) BasePlugin.load("com.elnenex.touch.TouchPlugin", activity.getApplicationContext());
    }

    protected void openPanel() {
        plugin.openPluginPanel(activity);
        idle(0);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The first shown view of the type on screen whose text starts with this, or any view of the
     * type when it is null.
     */
    protected <T extends View> T find(Class<T> type, String text) {
        return find(activity.getWindow().getDecorView(), type, text);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown() && (text == null
                || view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().startsWith(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the text, or the button that holds it.
     */
    protected void click(String text) {
        View view = find(View.class, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(0);
    }

    protected void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle(0);
    }

    protected void touch(int action, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        touch(action, location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }

    /**
     * Opens the recorder with the button or link of that text and draws a gesture through the points.
     */
    protected void record(String opener, int... xy) {
        click(opener);
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }
}
