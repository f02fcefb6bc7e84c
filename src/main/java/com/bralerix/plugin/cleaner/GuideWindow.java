/*
 * Builds a pop-up view for one of seven prompt types and names the type for tracking. For the
 * three battery types it also fills in battery text and a shining button that opens
 * BatteryOptimizeActivity. The constructor runs inflate, findViews, initViews and initListeners in
 * that order, because each step needs the views or the type name from the step before. Both
 * clickable views close the window through GuideWindowManager and log a "battery_window" event
 * with the type name; only the try button then launches the prepared intent.
 */
package com.bralerix.plugin.cleaner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.track.Tracker;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;

import java.util.Random;

public class GuideWindow extends FrameLayout {

    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * One of the TYPE_ constants below, fixed at construction.
     */
    private int type;
    private String typeName;

    private TextView titleTV;
    private ImageView contentIV;
    private TextView contentTV;
    private FlashButton tryBtn;

    private Intent intent;

    private Random random = new Random();

    public GuideWindow(Context context, int type) {
        super(context);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.type = type;
        inflate();
        findViews();
        initViews();
        initListeners();
    }

    private void inflate() {
        layoutInflater.inflate(R.layout.layout_guide_window, this);
    }

    private void findViews() {
        titleTV = findViewById(R.id.titleTV);
        contentIV = findViewById(R.id.contentIV);
        contentTV = findViewById(R.id.contentTV);
        tryBtn = findViewById(R.id.tryBtn);
    }

    public String getTypeName() {
        // Falls back to "UNKNOW" when no name was set, so tracking never receives an empty label.
        if (TextUtils.isEmpty(typeName)) {
            typeName = "UNKNOW";
        }
        return typeName;
    }

    private void initViews() {
        // Each case sets typeName before calling initBattery, so the intent extra built there
        // carries the name.
        switch (type) {
            case TYPE_COOLER:
                typeName = "type_cooler";
                break;
            case TYPE_BOOST:
                typeName = "type_booster";
                break;
            case TYPE_CLEAN:
                typeName = "type_cleaner";
                break;
            case TYPE_INSTALL:
                typeName = "type_install";
                break;
            case TYPE_BATTERY_LOW:
                typeName = "type_battert_low";
                initBattery();
                break;
            case TYPE_BATTERY_FULL:
                typeName = "type_battert_full";
                initBattery();
                break;
            case TYPE_BATTERY_CHARGING:
                typeName = "type_usb_disconnected";
                initBattery();
                break;
            default:
                typeName = "UNKNOW";
                break;
        }
    }

    private void initListeners() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.closeIV:
                        // The window is removed first, before any activity starts or any event is
                        // logged.
                        GuideWindowManager.getInstance().destroyView(context);
                        Tracker.onEventRealTime(context, "battery_window", getTypeName(), "close", null);
                        break;
                    case R.id.tryBtn:
                        GuideWindowManager.getInstance().destroyView(context);
                        gotoResult();
                        Tracker.onEventRealTime(context, "battery_window", getTypeName(), "optimize", null);
                        break;
                    default:
                        break;
                }
            }
        };

        findViewById(R.id.closeIV).setOnClickListener(listener);
        findViewById(R.id.tryBtn).setOnClickListener(listener);
    }

    private void initBattery() {
        View topContainer = findViewById(R.id.topContainer);

        // Low battery gets its own background; full battery and power disconnected share the
        // full-battery background with different text.
        if (type == TYPE_BATTERY_FULL) {
            topContainer.setBackgroundResource(R.drawable.battery_full);
            contentTV.setText(context.getString(R.string.battery_full));
        } else if (type == TYPE_BATTERY_LOW) {
            topContainer.setBackgroundResource(R.drawable.battery_low);
            contentTV.setText(context.getString(R.string.battery_low));
        } else if (type == TYPE_BATTERY_CHARGING) {
            topContainer.setBackgroundResource(R.drawable.battery_full);
            contentTV.setText(context.getString(R.string.power_disconnected));
        }

        titleTV.setText(R.string.app_name);
        contentIV.setVisibility(View.GONE);
        tryBtn.setText(R.string.optimize);

        // The repeat count must be set before startAnimation reads it.
        tryBtn.setRepeatCount(ValueAnimator.INFINITE);
        tryBtn.startAnimation();

        // Built only for battery types; for the other types intent stays null, and the try button
        // just closes the window.
        intent = new Intent(context, BatteryOptimizeActivity.class);
        intent.putExtra("extra_source_from", getTypeName());
    }

    private void gotoResult() {
        if (context != null && intent != null) {
            try {
                // NEW_TASK is needed when context is not an Activity; CLEAR_TOP closes any
                // activities above an existing BatteryOptimizeActivity in the task so that
                // instance is reused.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Values 0 to 6 are matched in initViews; any other value names the window "UNKNOW" and sets
     * up no battery content.
     */
    public static final int TYPE_COOLER = 0;
    public static final int TYPE_BOOST = 1;
    public static final int TYPE_CLEAN = 2;
    public static final int TYPE_INSTALL = 3;
    public static final int TYPE_BATTERY_LOW = 4;
    public static final int TYPE_BATTERY_FULL = 5;
    public static final int TYPE_BATTERY_CHARGING = 6;
}
