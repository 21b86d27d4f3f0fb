// Stand-in for WheelPicker (com.aigestudio.wheelpicker), which no registry serves: one wheel,
// kept as its data and selected position; it draws nothing.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    private List<?> data = new ArrayList<>();
    private int selectedItemPosition;

    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<?> data) {
        this.data = data;
    }

    public List<?> getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        this.selectedItemPosition = position;
    }

    public int getCurrentItemPosition() {
        return selectedItemPosition;
    }
}
