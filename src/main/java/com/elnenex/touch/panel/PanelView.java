package com.elnenex.touch.panel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenex.plugin.mta.MtaManager;
import com.elnenex.plugin.utils.DensityUtil;
import com.elnenex.plugin.utils.MiscUtil;
import com.elnenex.touch.R;
import com.elnenex.touch.TouchPlugin;
import com.elnenex.touch.longpress.LongPressTouchListener;

import java.util.ArrayList;

/**
 * Popup panel with two modes, simple and advanced. The field showFinger is shared by both modes'
 * checkboxes, so a toggle carries across a mode switch. It is persisted only when a script saves
 * successfully.
 */
public class PanelView extends RelativeLayout {
    private SimpleModePanel simplePanel;
    private AdvanceModePanel advancePanel;
    private TextView titleView;
    private TextView switchLink;
    private ModeFooter footer;
    private boolean showFinger;

    public PanelView(Context context) {
        super(context);

        // Must run before the show*Mode calls, which use the views built here.
        buildLayout();

        // Read before choosing a mode because both show*Mode methods copy this flag into their
        // checkbox.
        showFinger = TouchPlugin.getInstance().isShowFinger();
        // The panel opens in simple mode only when the current script is the simple one. Any other
        // name, including null, opens advanced mode.
        if ("simple_mode_script".equals(TouchPlugin.getInstance().getCurrentScript())) {
            showSimpleMode();
        } else {
            showAdvanceMode();
        }
    }

    private void showScriptEditor() {
        WindowManager wm = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        // Full-screen rectangle in pixels from the default display size.
        Rect contentRect = new Rect(0, 0, screenWidth, screenHeight);
        ScriptEditView scriptEditView = new ScriptEditView(getContext(), this);
        TouchPlugin.getInstance().openView((Activity)getContext(), scriptEditView, contentRect);
    }

    /**
     * Every call replaces both footer listeners. It also reloads the saved advanced script, so
     * unsaved text in the editor is discarded when the user switches modes.
     */
    private void showAdvanceMode() {
        Resources res = TouchPlugin.getInstance().getResource();
        switchLink.setText(res.getString(R.string.panel_simple_mode_switch));
        // INVISIBLE, not GONE. Both panels keep their place in the shared FrameLayout, and the
        // switch link uses this visibility as the current-mode flag.
        simplePanel.setVisibility(View.INVISIBLE);
        advancePanel.setVisibility(View.VISIBLE);
        footer.setLeftAction(res.getString(R.string.panel_cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                TouchPlugin.getInstance().closePluginPanel((Activity)getContext());
            }
        });
        footer.setRightAction(res.getString(R.string.panel_start), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing, tracking and running happen only after a successful save. On failure
                // the panel stays open, and the save method shows the toast.
                if (advancePanel.saveAdvanceScript()) {
                    TouchPlugin.getInstance().closePluginPanel((Activity)getContext());
                    MtaManager.getInstance().track("start_advance_script");
                    MtaManager.getInstance().track("start_script");
                    TouchPlugin.getInstance().runScript("advance_mode_script");
                }
            }
        });

        String script = TouchPlugin.getInstance().loadScript("advance_mode_script");
        advancePanel.scriptEdit.setText(script);
        advancePanel.fingerCheck.setChecked(showFinger);
    }

    /**
     * With no saved simple script, the right button opens the script editor instead of starting
     * anything. The interval editor then stays at its default of 0 until points are recorded.
     */
    private void showSimpleMode() {
        Resources res = TouchPlugin.getInstance().getResource();
        switchLink.setText(res.getString(R.string.panel_advance_mode_switch));
        simplePanel.setVisibility(View.VISIBLE);
        advancePanel.setVisibility(View.INVISIBLE);
        footer.setLeftAction(res.getString(R.string.panel_cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                TouchPlugin.getInstance().closePluginPanel((Activity)getContext());
            }
        });
        String script = TouchPlugin.getInstance().loadScript("simple_mode_script");
        // Null and "" both count as no script.
        if (TextUtils.isEmpty(script)) {
            simplePanel.showEmptyHint();
            footer.setRightAction(res.getString(R.string.action_set), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScriptEditor();
                }
            });
        } else {
            // A start action is installed only after showPoints, so saveSimpleScript always has a
            // points list from this path.
            ArrayList<Point> points = TouchPlugin.getInstance().getSimpleScriptPoints();
            simplePanel.showPoints(points);
            long interval = TouchPlugin.getInstance().getSimpleScriptInterval();
            // setIntervalMs does not clamp, so a stored value outside 100..60000 is shown as it
            // is.
            simplePanel.intervalEditor.setIntervalMs(interval);
            footer.setRightAction(res.getString(R.string.panel_start), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (simplePanel.saveSimpleScript()) {
                        TouchPlugin.getInstance().closePluginPanel((Activity)getContext());
                        MtaManager.getInstance().track("start_simple_script");
                        MtaManager.getInstance().track("start_script");
                        TouchPlugin.getInstance().runScript("simple_mode_script");
                    }
                }
            });
        }
        simplePanel.fingerCheck.setChecked(showFinger);
    }

    private void buildLayout() {
        Resources res = TouchPlugin.getInstance().getResource();
        // The title bar and footer need ids because the panel container and divider refer to them
        // through BELOW/ABOVE rules.
        this.setBackgroundDrawable(res.getDrawable(R.drawable.dialog_bg));

        RelativeLayout titleBar = new RelativeLayout(getContext());
        titleBar.setId(100);
        LayoutParams titleLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayout.topMargin = DensityUtil.dip2px(getContext(), 4);
        titleLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(titleBar, titleLayout);

        titleView = new TextView(getContext());
        titleView.setId(1000);
        titleView.setSingleLine();
        titleView.setText(res.getString(R.string.panel_title));
        titleView.setTextColor(res.getColor(R.color.text_title));
        titleView.setTextSize(14f);
        LayoutParams titleTextLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTextLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleView, titleTextLayout);

        switchLink = new TextView(getContext());
        switchLink.setId(1001);
        switchLink.setSingleLine();
        switchLink.setTextColor(res.getColor(R.color.text_button));
        switchLink.setTextSize(11f);
        switchLink.setAutoLinkMask(Linkify.ALL);
        switchLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        switchLink.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams switchLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 32));
        switchLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        switchLayout.rightMargin = DensityUtil.dip2px(getContext(), 12);
        titleBar.addView(switchLink, switchLayout);
        switchLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The simple panel's visibility is the only record of the current mode.
                if (simplePanel.getVisibility() == View.VISIBLE) {
                    showAdvanceMode();
                } else {
                    showSimpleMode();
                }
            }
        });

        footer = new ModeFooter(getContext());
        footer.setId(102);
        // The footer height is 32dp. The divider's 2 below is raw pixels, not dp.
        LayoutParams footerLayout = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 32));
        footerLayout.bottomMargin = DensityUtil.dip2px(getContext(), 2);
        footerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(footer, footerLayout);

        View dividerLine = new View(getContext());
        dividerLine.setBackgroundColor(res.getColor(R.color.text_desc));
        LayoutParams dividerLayout = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        dividerLayout.addRule(RelativeLayout.ABOVE, footer.getId());
        this.addView(dividerLine, dividerLayout);

        // Fills the space between the title bar and the divider-topped footer. Both mode panels
        // are stacked in it.
        FrameLayout panelContainer = new FrameLayout(getContext());
        panelContainer.setId(101);
        LayoutParams panelContainerLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        panelContainerLayout.addRule(RelativeLayout.BELOW, titleBar.getId());
        panelContainerLayout.addRule(RelativeLayout.ABOVE, footer.getId());
        this.addView(panelContainer, panelContainerLayout);

        simplePanel = new SimpleModePanel(getContext());
        FrameLayout.LayoutParams simplePanelLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        panelContainer.addView(simplePanel, simplePanelLayout);

        advancePanel = new AdvanceModePanel(getContext());
        FrameLayout.LayoutParams advancePanelLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        panelContainer.addView(advancePanel, advancePanelLayout);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key code is checked without the action, so both the down and up events of one back
        // press reach closePluginPanel and are consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            TouchPlugin.getInstance().closePluginPanel((Activity)getContext());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Taking focus on every touch lets this view receive the back key. An interval field being
     * edited loses focus here, and its focus listener commits or rejects the typed value.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        requestFocus();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Receives recorded points, shows them, and stores them with the current interval right away,
     * before any script is saved.
     */
    public void onPointsRecorded(ArrayList<Point> points) {
        simplePanel.showPoints(points);
        Resources res = TouchPlugin.getInstance().getResource();
        Toast.makeText(TouchPlugin.getInstance().getAppContext(), res.getString(R.string.simple_mode_record_success_hint), Toast.LENGTH_SHORT).show();

        // 0 is the editor's initial value when no interval was ever set. A fresh recording then
        // defaults to 1000ms.
        if (simplePanel.intervalEditor.getIntervalMs() == 0) {
            simplePanel.intervalEditor.setIntervalMs(1000);
        }
        TouchPlugin.getInstance().setSimpleScriptParam(simplePanel.intervalEditor.getIntervalMs(), points);

        // Undoes showEmptyHint, which is still in effect if the panel opened with no saved script.
        simplePanel.showIntervalEditor();
        // Replaces a possible "set" action with start now that points exist.
        footer.setRightAction(res.getString(R.string.panel_start), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simplePanel.saveSimpleScript()) {
                    TouchPlugin.getInstance().closePluginPanel((Activity)getContext());
                    MtaManager.getInstance().track("start_simple_script");
                    MtaManager.getInstance().track("start_script");
                    TouchPlugin.getInstance().runScript("simple_mode_script");
                }
            }
        });
    }

    /**
     * Simple mode shows the recorded points, the interval editor and the finger checkbox. Its
     * child ids only need to be unique within this layout.
     */
    private class SimpleModePanel extends RelativeLayout {

        private IntervalEditor intervalEditor;
        private CheckBox fingerCheck;
        private TextView helpLink;
        private TextView pointsText;
        private TextView emptyHint;

        /**
         * Holds the list passed to the last showPoints call. It is the same list object, not a
         * copy.
         */
        private ArrayList<Point> points;

        public SimpleModePanel(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            int padding = DensityUtil.dip2px(getContext(), 12);
            this.setPadding(padding, 0, padding, 0);
            Resources res = TouchPlugin.getInstance().getResource();

            pointsText = new TextView(getContext());
            pointsText.setId(101);
            pointsText.setTextSize(11f);
            pointsText.setTextColor(res.getColor(R.color.text_desc_dark));
            LayoutParams pointsTextLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pointsTextLayout.topMargin = DensityUtil.dip2px(getContext(), 28);
            pointsTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.addView(pointsText, pointsTextLayout);

            emptyHint = new TextView(getContext());
            emptyHint.setId(102);
            emptyHint.setTextSize(11f);
            emptyHint.setTextColor(res.getColor(R.color.text_desc_dark));
            emptyHint.setText(res.getString(R.string.panel_no_points_recorded));
            emptyHint.setVisibility(View.GONE);
            LayoutParams emptyHintLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            emptyHintLayout.topMargin = DensityUtil.dip2px(getContext(), 46);
            emptyHintLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.addView(emptyHint, emptyHintLayout);

            intervalEditor = new IntervalEditor(getContext());
            intervalEditor.setId(103);
            LayoutParams intervalEditorLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            intervalEditorLayout.topMargin = DensityUtil.dip2px(getContext(), 12);
            intervalEditorLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            intervalEditorLayout.addRule(RelativeLayout.BELOW, pointsText.getId());
            this.addView(intervalEditor, intervalEditorLayout);

            fingerCheck = new CheckBox(getContext());
            fingerCheck.setId(104);
            fingerCheck.setButtonDrawable(res.getDrawable(R.drawable.checkbox_bg));
            fingerCheck.setText(res.getString(R.string.panel_show_finger));
            fingerCheck.setTextSize(11f);
            fingerCheck.setTextColor(res.getColor(R.color.text_button));
            LayoutParams fingerLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            fingerLayout.bottomMargin = DensityUtil.dip2px(getContext(), 2);
            fingerLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            fingerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.addView(fingerCheck, fingerLayout);
            fingerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showFinger = isChecked;
                }
            });

            helpLink = new TextView(getContext());
            helpLink.setId(105);
            helpLink.setText(res.getString(R.string.panel_help_tutorial));
            helpLink.setTextSize(11f);
            helpLink.setTextColor(res.getColor(R.color.text_button));
            helpLink.setAutoLinkMask(Linkify.ALL);
            helpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            LayoutParams helpLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            helpLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            helpLayout.addRule(RelativeLayout.ALIGN_TOP, fingerCheck.getId());
            this.addView(helpLink, helpLayout);
            helpLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In simple mode the help link opens the script editor, not a web page.
                    showScriptEditor();
                }
            });
        }

        /**
         * The interval and finger flag are stored only when the script file saves. On failure a
         * toast is shown and nothing else changes.
         */
        public boolean saveSimpleScript() {
            long interval = intervalEditor.getIntervalMs();
            String script = TouchPlugin.getInstance().generateSimpleModeScript(interval, points);
            boolean success = TouchPlugin.getInstance().saveScript("simple_mode_script", script);
            if (success) {
                TouchPlugin.getInstance().setSimpleScriptParam(interval, points);
                TouchPlugin.getInstance().setShowFinger(fingerCheck.isChecked());
            } else {
                Resources res = TouchPlugin.getInstance().getResource();
                Toast.makeText(TouchPlugin.getInstance().getAppContext(), res.getString(R.string.panel_save_failed_simple_script), Toast.LENGTH_SHORT).show();
            }
            return success;
        }

        public void showIntervalEditor() {
            emptyHint.setVisibility(View.GONE);
            pointsText.setVisibility(View.VISIBLE);
            intervalEditor.setVisibility(View.VISIBLE);
        }

        /**
         * Point 0 is the first recorded point. One point shows its coordinates, two show both, and
         * more show the first point plus the count. An empty list leaves the previous text but
         * still replaces the stored list.
         */
        public void showPoints(ArrayList<Point> points) {
            this.points = points;
            Resources res = TouchPlugin.getInstance().getResource();
            if (points.size() == 1) {
                pointsText.setText(String.format(res.getString(R.string.panel_recorded_point), points.get(0).x, points.get(0).y));
            } else if (points.size() == 2) {
                pointsText.setText(String.format(res.getString(R.string.panel_recorded_two_points), points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y));
            } else if (points.size() > 2) {
                pointsText.setText(String.format(res.getString(R.string.panel_recorded_swipe_points), points.get(0).x, points.get(0).y, points.size()));
            }
        }

        public void showEmptyHint() {
            emptyHint.setVisibility(View.VISIBLE);
            pointsText.setVisibility(View.GONE);
            intervalEditor.setVisibility(View.GONE);
        }
    }

    /**
     * Advanced mode takes a free-text script. It saves nothing when the trimmed text is empty.
     */
    private class AdvanceModePanel extends RelativeLayout {

        private EditText scriptEdit;
        private CheckBox fingerCheck;
        private TextView helpLink;

        public AdvanceModePanel(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            int padding = DensityUtil.dip2px(getContext(), 12);
            this.setPadding(padding, 0, padding, 0);
            Resources res = TouchPlugin.getInstance().getResource();

            this.scriptEdit = new EditText(getContext());
            scriptEdit.setId(101);
            scriptEdit.setHint(res.getString(R.string.panel_advance_script_hint));
            scriptEdit.setTextSize(11f);
            scriptEdit.setTextColor(0xFF000000);
            scriptEdit.setGravity(Gravity.TOP);
            scriptEdit.setBackgroundDrawable(res.getDrawable(R.drawable.edittext_bg));
            LayoutParams scriptEditLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scriptEditLayout.topMargin = DensityUtil.dip2px(getContext(), 4);
            scriptEditLayout.bottomMargin = DensityUtil.dip2px(getContext(), 2);
            scriptEditLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Refers to the checkbox id assigned below. RelativeLayout resolves the rule at layout
            // time, so the order of addView does not matter.
            scriptEditLayout.addRule(RelativeLayout.ABOVE, 103);
            addView(scriptEdit, scriptEditLayout);

            fingerCheck = new CheckBox(getContext());
            fingerCheck.setId(103);
            fingerCheck.setButtonDrawable(res.getDrawable(R.drawable.checkbox_bg));
            fingerCheck.setText(res.getString(R.string.panel_show_finger));
            fingerCheck.setTextSize(11f);
            fingerCheck.setTextColor(res.getColor(R.color.text_button));
            LayoutParams fingerLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            fingerLayout.bottomMargin = DensityUtil.dip2px(getContext(), 2);
            fingerLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            fingerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.addView(fingerCheck, fingerLayout);
            fingerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showFinger = isChecked;
                }
            });

            helpLink = new TextView(getContext());
            helpLink.setId(102);
            helpLink.setText(res.getString(R.string.panel_advance_help_link));
            helpLink.setTextSize(11f);
            helpLink.setTextColor(res.getColor(R.color.text_button));
            helpLink.setAutoLinkMask(Linkify.ALL);
            helpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            LayoutParams helpLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            helpLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            helpLayout.addRule(RelativeLayout.ALIGN_TOP, fingerCheck.getId());
            this.addView(helpLink, helpLayout);
            helpLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(res.getString(R.string.panel_advance_help_link_url)));
                    getContext().startActivity(intent);
                }
            });
        }

        public boolean saveAdvanceScript() {
            // Trimmed, so input made only of whitespace counts as empty and what gets saved has no
            // leading or trailing blanks.
            String script = scriptEdit.getText().toString().trim();
            Resources res = TouchPlugin.getInstance().getResource();
            if (TextUtils.isEmpty(script)) {
                Toast.makeText(TouchPlugin.getInstance().getAppContext(), res.getString(R.string.panel_script_cannot_be_empty), Toast.LENGTH_SHORT).show();
                return false;
            }

            boolean success = TouchPlugin.getInstance().saveScript("advance_mode_script", script);
            if (success) {
                TouchPlugin.getInstance().setShowFinger(fingerCheck.isChecked());
            } else {
                Toast.makeText(TouchPlugin.getInstance().getAppContext(), res.getString(R.string.panel_save_failed_advance_script), Toast.LENGTH_SHORT).show();
            }
            return success;
        }
    }

    /**
     * Interval editor with minus and plus buttons and a tap-to-edit value. valueText and valueEdit
     * share one slot, and exactly one of them is visible. Button and typed input keep the value
     * within 100..60000ms. setIntervalMs does not.
     */
    private class IntervalEditor extends LinearLayout implements OnClickListener, OnLongClickListener {

        private View decreaseButton;
        private View increaseButton;
        private TextView valueText;
        private EditText valueEdit;

        private long intervalMs;
        private long repeatStep;

        public IntervalEditor(Context context) {
            super(context);
            initViews();
            // At construction valueEdit is empty, so this only switches to display mode and hides
            // the keyboard. It returns before any parsing.
            stopEditing();
        }

        private void initViews() {
            this.setOrientation(LinearLayout.HORIZONTAL);
            this.setGravity(Gravity.CENTER_VERTICAL);
            Resources res = TouchPlugin.getInstance().getResource();

            RelativeLayout decreaseButton = new RelativeLayout(getContext());
            decreaseButton.setOnClickListener(this);
            new LongPressTouchListener(decreaseButton, this);
            decreaseButton.setBackgroundDrawable(res.getDrawable(R.drawable.interval_button_bg));
            this.addView(decreaseButton);
            this.decreaseButton = decreaseButton;

            ImageView minusIcon = new ImageView(getContext());
            minusIcon.setImageDrawable(res.getDrawable(R.drawable.icon_minus));
            RelativeLayout.LayoutParams minusLayout = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getContext(), 22), DensityUtil.dip2px(getContext(), 15));
            minusLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            decreaseButton.addView(minusIcon, minusLayout);

            valueText = new TextView(getContext());
            valueText.setGravity(Gravity.CENTER);
            valueText.setTextSize(9f);
            valueText.setTextColor(0xFF333333);
            valueText.setBackgroundDrawable(res.getDrawable(R.drawable.edittext_bg));
            LinearLayout.LayoutParams valueTextLayout = new LinearLayout.LayoutParams(0, DensityUtil.dip2px(getContext(), 32));
            valueTextLayout.weight = 1;
            valueTextLayout.leftMargin = valueTextLayout.rightMargin = DensityUtil.dip2px(getContext(), 8);
            addView(valueText, valueTextLayout);
            valueText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEditing();
                }
            });

            valueEdit = new EditText(getContext());
            valueEdit.setGravity(Gravity.CENTER);
            valueEdit.setTextSize(9f);
            valueEdit.setTextColor(0xFF333333);
            valueEdit.setBackgroundDrawable(res.getDrawable(R.drawable.edittext_bg));
            LinearLayout.LayoutParams valueEditLayout = new LinearLayout.LayoutParams(0, DensityUtil.dip2px(getContext(), 32));
            valueEditLayout.weight = 1;
            valueEditLayout.leftMargin = valueEditLayout.rightMargin = DensityUtil.dip2px(getContext(), 8);
            addView(valueEdit, valueEditLayout);
            // Only digits can be typed, so negatives and decimals cannot be entered. A long digit
            // run can still overflow a long.
            valueEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            valueEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        stopEditing();
                    }
                }
            });

            RelativeLayout increaseButton = new RelativeLayout(getContext());
            increaseButton.setOnClickListener(this);
            new LongPressTouchListener(increaseButton, this);
            increaseButton.setBackgroundDrawable(res.getDrawable(R.drawable.interval_button_bg));
            this.addView(increaseButton);
            this.increaseButton = increaseButton;

            ImageView plusIcon = new ImageView(getContext());
            plusIcon.setImageDrawable(res.getDrawable(R.drawable.icon_plus));
            RelativeLayout.LayoutParams plusLayout = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getContext(), 22), DensityUtil.dip2px(getContext(), 15));
            plusLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            increaseButton.addView(plusIcon, plusLayout);
        }

        private void startEditing() {
            valueText.setVisibility(View.GONE);
            valueEdit.setVisibility(View.VISIBLE);
            // Starts from the current value with the cursor at the end.
            valueEdit.setText(Long.toString(intervalMs));
            valueEdit.requestFocus();
            valueEdit.setSelection(valueEdit.getText().length());
            MiscUtil.showSoftKeyboard(getContext(), valueEdit);
        }

        /**
         * Runs on every focus loss. Empty text leaves the interval unchanged.
         */
        private void stopEditing() {
            valueText.setVisibility(View.VISIBLE);
            valueEdit.setVisibility(View.GONE);
            MiscUtil.hideSoftKeyboard(getContext(), valueEdit);

            String text = valueEdit.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Resources res = TouchPlugin.getInstance().getResource();
            try {
                // A value outside the range shows a toast and keeps the old interval, so 99 and
                // 60001 are both rejected. A 20-digit entry overflows, and parseLong throws, which
                // ends in the invalid-number toast.
                long value = Long.parseLong(text);
                if (value < 100) {
                    Toast.makeText(TouchPlugin.getInstance().getAppContext(), String.format(res.getString(R.string.panel_interval_too_small), 100L), Toast.LENGTH_SHORT).show();
                } else if (value > 60000) {
                    Toast.makeText(TouchPlugin.getInstance().getAppContext(), String.format(res.getString(R.string.panel_interval_too_big), 60000), Toast.LENGTH_SHORT).show();
                } else {
                    setIntervalMs(value);
                }
            } catch (Throwable t) {
                Toast.makeText(TouchPlugin.getInstance().getAppContext(), res.getString(R.string.panel_invalid_interval_number), Toast.LENGTH_SHORT).show();
            }
        }

        private void refreshValueText() {
            Resources res = TouchPlugin.getInstance().getResource();
            valueText.setText(res.getString(R.string.interval) + intervalMs + "ms");
        }

        public long getIntervalMs() {
            return intervalMs;
        }

        public void setIntervalMs(long intervalMs) {
            this.intervalMs = intervalMs;
            refreshValueText();
        }

        /**
         * A single tap moves by 50ms and clamps instead of rejecting: 120 minus 50 gives 70, which
         * is raised to 100, and 59980 plus 50 is capped at 60000.
         */
        @Override
        public void onClick(View v) {
            if (decreaseButton == v) {
                this.intervalMs -= 50;
                if (intervalMs < 100) {
                    intervalMs = 100;
                }
                refreshValueText();
            } else if (increaseButton == v) {
                this.intervalMs += 50;
                if (intervalMs > 60000) {
                    intervalMs = 60000;
                }
                refreshValueText();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // each repeated long-click fire grows the step by another 50ms
            this.repeatStep += 50;
            if (decreaseButton == v) {
                this.intervalMs -= repeatStep;
                if (intervalMs < 100) {
                    intervalMs = 100;
                }
                refreshValueText();
            } else if (increaseButton == v) {
                this.intervalMs += repeatStep;
                if (intervalMs > 60000) {
                    intervalMs = 60000;
                }
                refreshValueText();
            }
            return true;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // a new press starts the long-click step again from 50ms
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.repeatStep = 0;
            }
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Two weighted halves split by a 2px divider. The labels set here are shown only until
     * setLeftAction and setRightAction replace them.
     */
    private class ModeFooter extends LinearLayout {

        private RelativeLayout leftButton;
        private TextView leftLabel;
        private RelativeLayout rightButton;
        private TextView rightLabel;

        public ModeFooter(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            this.setOrientation(LinearLayout.HORIZONTAL);
            this.setGravity(Gravity.CENTER_VERTICAL);
            Resources res = TouchPlugin.getInstance().getResource();

            leftButton = new RelativeLayout(getContext());
            leftLabel = new TextView(getContext());
            leftLabel.setText(res.getString(R.string.footer_left_label));
            leftLabel.setTextColor(res.getColor(R.color.text_button));
            leftLabel.setTextSize(14f);
            leftLabel.setSingleLine();
            RelativeLayout.LayoutParams leftLabelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leftLabelLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            leftButton.addView(leftLabel, leftLabelLayout);
            LayoutParams leftLayout = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            leftLayout.weight = 1;
            this.addView(leftButton, leftLayout);

            View dividerLine = new View(getContext());
            dividerLine.setBackgroundColor(res.getColor(R.color.text_desc));
            LayoutParams dividerLayout = new LayoutParams(2, DensityUtil.dip2px(getContext(), 22));
            this.addView(dividerLine, dividerLayout);

            rightButton = new RelativeLayout(getContext());
            rightLabel = new TextView(getContext());
            rightLabel.setText(res.getString(R.string.footer_right_label));
            rightLabel.setTextColor(res.getColor(R.color.text_title));
            rightLabel.setTextSize(14f);
            rightLabel.setSingleLine();
            RelativeLayout.LayoutParams rightLabelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rightLabelLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            rightButton.addView(rightLabel, rightLabelLayout);
            LayoutParams rightLayout = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            rightLayout.weight = 1;
            this.addView(rightButton, rightLayout);
        }

        /**
         * Each call replaces both the label and the previous listener.
         */
        public void setLeftAction(String label, OnClickListener onClick) {
            leftLabel.setText(label);
            leftButton.setOnClickListener(onClick);
        }

        public void setRightAction(String label, OnClickListener onClick) {
            rightLabel.setText(label);
            rightButton.setOnClickListener(onClick);
        }
    }
}
