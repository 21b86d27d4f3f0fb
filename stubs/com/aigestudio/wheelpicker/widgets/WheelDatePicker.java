// Stand-in for WheelPicker's date picker (com.aigestudio.wheelpicker), which no registry serves:
// a row of three wheels (year, month, day) that keeps the chosen date and tells the listener
// when setSelectedDate changes it. The look setters are kept and not drawn.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.Calendar;
import java.util.Date;

public class WheelDatePicker extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePicker picker, Date date);
    }

    private OnDateSelectedListener listener;
    private final Calendar calendar = Calendar.getInstance();
    private boolean curtain, cyclic, atmospheric, curved;
    private int itemTextColor, selectedItemTextColor;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            wheels.addView(new WheelPicker(context), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(wheels, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public Date getCurrentDate() {
        return calendar.getTime();
    }

    /**
     * Only this call reaches the listener, because the wheels are not linked to the calendar and
     * turning them reports nothing; the library reports each date the user scrolls to.
     */
    public void setSelectedDate(Date date) {
        calendar.setTime(date);
        if (listener != null) {
            listener.onDateSelected(this, date);
        }
    }

    public void setCurtain(boolean curtain) {
        this.curtain = curtain;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    public void setItemTextColor(int color) {
        this.itemTextColor = color;
    }

    public void setSelectedItemTextColor(int color) {
        this.selectedItemTextColor = color;
    }
}
