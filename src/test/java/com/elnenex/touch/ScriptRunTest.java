package com.elnenex.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScriptRunTest extends PluginTestCase {
    // What reached the Activity's content: "DOWN 10 20" and so on.
    private final List<String> touches = new ArrayList<>();

    @Before
    public void showContent() {
        View content = new View(activity);
        content.setOnTouchListener((view, event) -> touches.add(MotionEvent.actionToString(event.getAction()).substring(7)
                + " " + (int) event.getRawX() + " " + (int) event.getRawY()));
        activity.setContentView(content);
        idle(0);
    }

    @Test
    public void simpleTapRepeatsAtTheInterval() {
        openPanel();
        click("Simple mode");
        record("Set", 100, 150);
        click("Start");
        idle(100);
        assertEquals(Arrays.asList("DOWN 100 150", "UP 100 150"), touches);
        assertNull(find(ImageView.class, null));
        idle(1000);
        assertEquals(Arrays.asList("DOWN 100 150", "UP 100 150", "DOWN 100 150", "UP 100 150"), touches);
    }

    @Test
    public void simpleSwipeShowsTheFingerUntilThePanelOpensAgain() {
        openPanel();
        click("Simple mode");
        record("Set", 10, 200, 60, 250, 110, 300);
        click("Show finger");
        click("Start");
        idle(100);
        assertEquals(Arrays.asList("DOWN 10 200", "MOVE 60 250", "MOVE 110 300", "UP 110 300"), touches);
        ImageView marker = find(ImageView.class, null);
        assertEquals(110, (int) (marker.getX() + marker.getWidth() / 2f));
        assertEquals(300, (int) (marker.getY() + marker.getHeight() / 2f));

        openPanel();
        idle(5000);
        assertEquals(4, touches.size());
        assertNull(marker.getParent());
    }

    @Test
    public void advancedScriptRunsEachCommandInTurn() {
        openPanel();
        find(EditText.class, null).setText("tap 30 300\n\n  sleep   500\nswipe 10 300 40 320\nsleep 500");
        click("Start");
        idle(100);
        assertEquals(Arrays.asList("DOWN 30 300", "UP 30 300"), touches);
        idle(500);
        assertEquals(Arrays.asList("DOWN 30 300", "UP 30 300", "DOWN 10 300", "MOVE 40 320", "UP 40 320"), touches);
        idle(500);
        assertEquals("DOWN 30 300", touches.get(5));
    }

    @Test
    public void scriptWithoutCommandsOrWithABadLineRunsNothing() {
        openPanel();
        // null: never saved.
        for (String script : new String[] {null, "", "tap 1", "tap 1 2 3", "swipe 1 2", "swipe 1 2 3", "sleep -5",
                "tap 1.5 2", "jump 1 2", "tap 1 2\nsleep", "tap 99999999999999999999 1"}) {
            if (null != script) {
                plugin.saveScript("bad", script);
            }
            ShadowLog.clear();
            plugin.runScript("bad");
            idle(1000);
            assertTrue(script, touches.isEmpty());
            assertEquals(script, Log.ERROR, ShadowLog.getLogs().get(0).type);
        }
    }
}
