package com.elnenex.touch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.View;

import com.elnenex.plugin.plugin.BasePlugin;
import com.elnenex.touch.logging.Logger;
import com.elnenex.touch.panel.PanelView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The class the host loads. Scripts are files in the app's files folder; show finger, the current
 * script and the simple script's interval and points are kept in the app's SharedPreferences.
 */
public class TouchPlugin extends BasePlugin {
    private static TouchPlugin instance;
    private Activity activity;

    public TouchPlugin() {
        instance = this;
    }

    public static TouchPlugin getInstance() {
        return instance;
    }

    @Override
    protected View onCreatePanel(Activity activity) {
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

    public void runScript(String name) {
        getPreferences().edit().putString("current_script", name).apply();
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
