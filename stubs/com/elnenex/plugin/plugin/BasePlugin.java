/*
 * Stand-in for the host app's plug-in base class, which no registry serves. The host loads a
 * plug-in by its class name with the app context, and opens the plug-in's panel over one of its
 * Activities; the plug-in shows its views over that Activity through openView.
 */
package com.elnenex.plugin.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnenex.plugin.utils.DensityUtil;

import java.util.WeakHashMap;

public abstract class BasePlugin {
    private Context appContext;
    private final WeakHashMap<Activity, View> panels = new WeakHashMap<>();

    /**
     * The host's side: loads the plug-in class and hands it the app context.
     */
    public static BasePlugin load(String className, Context appContext) throws ReflectiveOperationException {
        BasePlugin plugin = (BasePlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        plugin.appContext = appContext.getApplicationContext();
        return plugin;
    }

    /**
     * The host's side: opens the panel that the plug-in makes, centred over the Activity.
     */
    public void openPluginPanel(Activity activity) {
        closePluginPanel(activity);
        View panel = onCreatePanel(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels, DensityUtil.dip2px(activity, 300));
        int height = Math.min(metrics.heightPixels, DensityUtil.dip2px(activity, 220));
        int left = (metrics.widthPixels - width) / 2;
        int top = (metrics.heightPixels - height) / 2;
        openView(activity, panel, new Rect(left, top, left + width, top + height));
        panels.put(activity, panel);
    }

    /**
     * The plug-in's side: makes the panel that the host shows over the Activity.
     */
    protected abstract View onCreatePanel(Activity activity);

    public Resources getResource() {
        return appContext.getResources();
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Shows the view over the Activity's window at the rectangle, in pixels.
     */
    public void openView(Activity activity, View view, Rect rect) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
    }

    /**
     * Takes the plug-in's panel away from the Activity; a second call does nothing.
     */
    public void closePluginPanel(Activity activity) {
        View panel = panels.remove(activity);
        if (panel != null && panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
    }
}
