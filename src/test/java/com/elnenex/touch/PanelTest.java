package com.elnenex.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenex.touch.panel.ScriptEditView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class PanelTest extends PluginTestCase {

    private void typeInterval(String text) {
        click("Interval: ");
        find(EditText.class, null).setText(text);
        touchTitle();
    }

    /**
     * A touch on the panel gives it the focus, as a user's does.
     */
    private void touchTitle() {
        touch(MotionEvent.ACTION_DOWN, find(TextView.class, "Auto touch"));
        touch(MotionEvent.ACTION_UP, find(TextView.class, "Auto touch"));
    }

    private View intervalButton(int index) {
        return ((ViewGroup) find(TextView.class, "Interval: ").getParent()).getChildAt(index);
    }

    @Test
    public void opensInSimpleModeOnlyWhenTheSimpleScriptIsCurrent() {
        openPanel();
        assertNotNull(find(TextView.class, "Help"));
        assertNull(find(TextView.class, "Record a gesture"));

        plugin.runScript("simple_mode_script");
        openPanel();
        assertNotNull(find(TextView.class, "Record a gesture"));
        assertNull(find(TextView.class, "Help"));
    }

    @Test
    public void switchLinkChangesModeAndReloadsTheSavedAdvancedScript() {
        plugin.saveScript("advance_mode_script", "sleep 5");
        openPanel();
        EditText script = find(EditText.class, null);
        assertEquals("sleep 5", script.getText().toString());
        script.setText("tap 1 1");

        click("Simple mode");
        assertNotNull(find(TextView.class, "No gesture recorded yet. Tap Set to record one."));
        click("Advanced mode");
        assertEquals("sleep 5", find(EditText.class, null).getText().toString());
    }

    @Test
    public void cancelAndBackKeyClose() {
        openPanel();
        click("Cancel");
        assertNull(find(TextView.class, "Auto touch"));

        openPanel();
        touchTitle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(find(TextView.class, "Auto touch"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void simpleModeWithoutScriptShowsHintAndOpensRecorder() {
        plugin.runScript("simple_mode_script");
        openPanel();
        assertNotNull(find(TextView.class, "No gesture recorded yet."));
        assertNull(find(TextView.class, "Interval: "));
        click("Set");
        assertNotNull(find(ScriptEditView.class, null));

        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        click("Record a gesture");
        assertNotNull(find(ScriptEditView.class, null));
    }

    @Test
    public void recordedGestureIsShownAndStored() {
        plugin.runScript("simple_mode_script");
        openPanel();
        record("Set", 10, 20);
        assertNull(find(ScriptEditView.class, null));
        assertNotNull(find(TextView.class, "Tap at (10, 20)"));
        assertEquals("Gesture recorded", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(TextView.class, "Interval: 1000ms"));
        assertNotNull(find(TextView.class, "Start"));
        assertEquals(Arrays.asList(new Point(10, 20)), plugin.getSimpleScriptPoints());
        assertEquals(1000, plugin.getSimpleScriptInterval());

        record("Record a gesture", 10, 20, 30, 40);
        assertNotNull(find(TextView.class, "Swipe from (10, 20) to (30, 40)"));
        record("Record a gesture", 10, 20, 30, 40, 50, 60);
        assertNotNull(find(TextView.class, "Swipe from (10, 20) through 3 points"));
        assertEquals(Arrays.asList(new Point(10, 20), new Point(30, 40), new Point(50, 60)), plugin.getSimpleScriptPoints());
    }

    @Test
    public void intervalButtonsStepClampAndRepeatOnLongPress() {
        plugin.runScript("simple_mode_script");
        openPanel();
        record("Set", 10, 20);
        intervalButton(3).performClick();
        assertNotNull(find(TextView.class, "Interval: 1050ms"));
        intervalButton(0).performClick();
        intervalButton(0).performClick();
        assertNotNull(find(TextView.class, "Interval: 950ms"));

        typeInterval("120");
        intervalButton(0).performClick();
        assertNotNull(find(TextView.class, "Interval: 100ms"));
        typeInterval("60000");
        intervalButton(3).performClick();
        assertNotNull(find(TextView.class, "Interval: 60000ms"));

        typeInterval("1000");
        touch(MotionEvent.ACTION_DOWN, intervalButton(3));
        idle(500);
        assertNotNull(find(TextView.class, "Interval: 1050ms"));
        idle(750);
        assertNotNull(find(TextView.class, "Interval: 1150ms"));
        touch(MotionEvent.ACTION_UP, intervalButton(3));
        idle(2000);
        assertNotNull(find(TextView.class, "Interval: 1150ms"));

        touch(MotionEvent.ACTION_DOWN, intervalButton(3));
        idle(500);
        assertNotNull(find(TextView.class, "Interval: 1200ms"));
        touch(MotionEvent.ACTION_CANCEL, intervalButton(3));
        idle(2000);
        assertNotNull(find(TextView.class, "Interval: 1200ms"));
    }

    @Test
    public void typedIntervalOutsideTheRangeOrNotANumberToasts() {
        plugin.runScript("simple_mode_script");
        openPanel();
        record("Set", 10, 20);
        typeInterval("99");
        assertEquals("The interval can't be less than 100 ms", ShadowToast.getTextOfLatestToast());
        typeInterval("60001");
        assertEquals("The interval can't be more than 60000 ms", ShadowToast.getTextOfLatestToast());
        typeInterval("99999999999999999999");
        assertEquals("Not a valid interval", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(TextView.class, "Interval: 1000ms"));
        typeInterval("2500");
        assertNotNull(find(TextView.class, "Interval: 2500ms"));
    }

    @Test
    public void showFingerIsSharedByBothModesAndStoredOnSave() {
        openPanel();
        click("Show finger");
        click("Simple mode");
        assertTrue(find(CheckBox.class, "Show finger").isChecked());
        assertFalse(plugin.isShowFinger());

        click("Advanced mode");
        find(EditText.class, null).setText("tap 1 1");
        click("Start");
        assertTrue(plugin.isShowFinger());
    }

    @Test
    public void advancedStartNeedsAScriptAndSavesIt() {
        openPanel();
        find(EditText.class, null).setText("  ");
        click("Start");
        assertEquals("The script can't be empty", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(TextView.class, "Auto touch"));

        find(EditText.class, null).setText(" tap 5 6\n");
        click("Start");
        assertNull(find(TextView.class, "Auto touch"));
        assertEquals("tap 5 6", plugin.loadScript("advance_mode_script"));
        assertEquals("advance_mode_script", plugin.getCurrentScript());
    }

    @Test
    public void failedSaveToastsAndKeepsThePanelOpen() {
        new File(activity.getFilesDir(), "advance_mode_script").mkdirs();
        openPanel();
        find(EditText.class, null).setText("tap 5 6");
        click("Start");
        assertEquals("Could not save the advanced script", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(TextView.class, "Auto touch"));
        assertNull(plugin.getCurrentScript());
    }

    @Test
    public void advancedHelpLinkOpensTheHelpAddress() {
        openPanel();
        click("Help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.panel_advance_help_link_url), intent.getDataString());
    }

    @Test
    public void savedStateIsThereWhenThePluginLoadsAgain() throws Exception {
        plugin.runScript("simple_mode_script");
        openPanel();
        record("Set", 10, 20);
        typeInterval("3000");
        click("Show finger");
        click("Start");

        loadPlugin();
        openPanel();
        assertNotNull(find(TextView.class, "Tap at (10, 20)"));
        assertNotNull(find(TextView.class, "Interval: 3000ms"));
        assertTrue(find(CheckBox.class, "Show finger").isChecked());
        assertEquals("tap 10 20\nsleep 3000\n", plugin.loadScript("simple_mode_script"));
    }
}
