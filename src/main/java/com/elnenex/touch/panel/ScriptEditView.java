package com.elnenex.touch.panel;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Full-screen recorder of one gesture: the point where the finger goes down, then each point it
 * moves through, in screen coordinates. When the finger lifts it takes itself away and hands the
 * points to the panel; a tap gives one point.
 */
public class ScriptEditView extends View {
    private final PanelView panelView;
    private ArrayList<Point> points = new ArrayList<>();

    public ScriptEditView(Context context, PanelView panelView) {
        super(context);
        this.panelView = panelView;
        setBackgroundColor(0x66000000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                points = new ArrayList<>();
                points.add(new Point((int) event.getRawX(), (int) event.getRawY()));
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(new Point((int) event.getRawX(), (int) event.getRawY()));
                break;
            case MotionEvent.ACTION_UP:
                ((ViewGroup) getParent()).removeView(this);
                panelView.onPointsRecorded(points);
                break;
        }
        return true;
    }
}
