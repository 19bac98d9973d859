package com.elnenex.touch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnenex.plugin.plugin.BasePlugin;
import com.elnenex.plugin.utils.DensityUtil;
import com.elnenex.touch.logging.Logger;
import com.elnenex.touch.panel.PanelView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The class the host loads. Scripts are files in the app's files folder; show finger, the current
 * script and the simple script's interval and points are kept in the app's SharedPreferences.
 * A running script touches the Activity that the panel was last opened on, one command a line:
 * "tap X Y", "swipe X1 Y1 X2 Y2 ..." or "sleep MS"; after the last line it starts again.
 */
public class TouchPlugin extends BasePlugin {
    private static final Pattern COMMAND = Pattern.compile("tap \\d+ \\d+|swipe \\d+ \\d+( \\d+ \\d+)+|sleep \\d+");
    // Between the touch events of one tap or swipe.
    private static final long TOUCH_STEP_MS = 10;

    private static TouchPlugin instance;
    private Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextStep = new Runnable() {
        @Override
        public void run() {
            runStep();
        }
    };
    // The running script's commands, each its numbers: a sleep has one, a tap or swipe the x and y
    // of each point.
    private ArrayList<long[]> commands;
    private int line;
    private int touchIndex;
    private long downTime;
    private boolean showFinger;
    private ImageView fingerMarker;

    public TouchPlugin() {
        instance = this;
    }

    public static TouchPlugin getInstance() {
        return instance;
    }

    @Override
    protected View onCreatePanel(Activity activity) {
        stopScript();
        this.activity = activity;
        return new PanelView(activity);
    }

    private SharedPreferences getPreferences() {
        return getAppContext().getSharedPreferences("touch_plugin", Context.MODE_PRIVATE);
    }

    public boolean isShowFinger() {
        return getPreferences().getBoolean("show_finger", false);
    }

    public void setShowFinger(boolean showFinger) {
        getPreferences().edit().putBoolean("show_finger", showFinger).apply();
    }

    public String getCurrentScript() {
        return getPreferences().getString("current_script", null);
    }

    /**
     * Null when no script of that name was saved.
     */
    public String loadScript(String name) {
        File file = new File(getAppContext().getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.e(e);
            return null;
        }
    }

    public boolean saveScript(String name, String script) {
        try {
            Files.write(new File(getAppContext().getFilesDir(), name).toPath(), script.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.e(e);
            return false;
        }
    }

    /**
     * Stops any running script, makes this one current and runs it; a script that does not parse
     * runs nothing.
     */
    public void runScript(String name) {
        stopScript();
        getPreferences().edit().putString("current_script", name).apply();
        String script = loadScript(name);
        try {
            commands = parseScript(null == script ? "" : script);
        } catch (IllegalArgumentException e) {
            Logger.e("script %s does not run: %s", name, e.getMessage());
            return;
        }
        line = 0;
        touchIndex = 0;
        showFinger = isShowFinger();
        handler.post(nextStep);
    }

    private static ArrayList<long[]> parseScript(String script) {
        ArrayList<long[]> parsed = new ArrayList<>();
        for (String text : script.split("\n")) {
            String command = text.trim().replaceAll("\\s+", " ");
            if (command.isEmpty()) {
                continue;
            }
            if (!COMMAND.matcher(command).matches()) {
                throw new IllegalArgumentException("not a command: " + command);
            }
            String[] words = command.split(" ");
            long[] numbers = new long[words.length - 1];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = Long.parseLong(words[i + 1]);
            }
            parsed.add(numbers);
        }
        if (parsed.isEmpty()) {
            throw new IllegalArgumentException("no command");
        }
        return parsed;
    }

    /**
     * Runs one step of the script, a touch event or a sleep, and times the next.
     */
    private void runStep() {
        long[] command = commands.get(line);
        long delay = 0;
        if (1 == command.length) {
            delay = command[0];
            line = (line + 1) % commands.size();
        } else {
            int points = command.length / 2;
            int point = Math.min(touchIndex, points - 1);
            int action = 0 == touchIndex ? MotionEvent.ACTION_DOWN : touchIndex < points ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            touch(action, command[2 * point], command[2 * point + 1]);
            if (MotionEvent.ACTION_UP == action) {
                touchIndex = 0;
                line = (line + 1) % commands.size();
            } else {
                touchIndex++;
                delay = TOUCH_STEP_MS;
            }
        }
        handler.postDelayed(nextStep, delay);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (MotionEvent.ACTION_DOWN == action) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        if (showFinger) {
            int size = DensityUtil.dip2px(activity, 24);
            if (null == fingerMarker) {
                fingerMarker = new ImageView(activity);
                fingerMarker.setImageDrawable(getResource().getDrawable(R.drawable.finger_marker));
                openView(activity, fingerMarker, new Rect(0, 0, size, size));
            }
            fingerMarker.setX(x - size / 2f);
            fingerMarker.setY(y - size / 2f);
        }
    }

    private void stopScript() {
        handler.removeCallbacks(nextStep);
        if (null != fingerMarker) {
            ((ViewGroup) fingerMarker.getParent()).removeView(fingerMarker);
            fingerMarker = null;
        }
    }

    /**
     * The points are kept as "x y x y ...", in the order they were recorded.
     */
    public ArrayList<Point> getSimpleScriptPoints() {
        ArrayList<Point> points = new ArrayList<>();
        String[] values = getPreferences().getString("simple_points", "").trim().split(" +");
        for (int i = 0; i + 1 < values.length; i += 2) {
            points.add(new Point(Integer.parseInt(values[i]), Integer.parseInt(values[i + 1])));
        }
        return points;
    }

    public long getSimpleScriptInterval() {
        return getPreferences().getLong("simple_interval", 0);
    }

    public void setSimpleScriptParam(long interval, ArrayList<Point> points) {
        getPreferences().edit().putLong("simple_interval", interval).putString("simple_points", joinPoints(points)).apply();
    }

    /**
     * One point gives a tap there, two or more a swipe through all of them; then a sleep of the
     * interval.
     */
    public String generateSimpleModeScript(long interval, ArrayList<Point> points) {
        return (points.size() == 1 ? "tap " : "swipe ") + joinPoints(points) + "\nsleep " + interval + "\n";
    }

    private static String joinPoints(ArrayList<Point> points) {
        StringBuilder joined = new StringBuilder();
        for (Point point : points) {
            joined.append(joined.length() > 0 ? " " : "").append(point.x).append(' ').append(point.y);
        }
        return joined.toString();
    }
}
