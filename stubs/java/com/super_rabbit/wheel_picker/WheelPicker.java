// Stand-in for the wheel widget of a third-party wheel picker library (not available from any
// registry here). It is a plain android.widget.NumberPicker that shows the values of a
// WheelAdapter as its displayed values.
package com.super_rabbit.wheel_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class WheelPicker extends NumberPicker {

    private WheelAdapter adapter;

    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows adapter.getValue(min..max) on the wheel and selects the first one. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        String[] values = valuesOf(adapter);
        // The old displayed values may be shorter than the new range, so clear them first.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(0);
        // setMinValue/setMaxValue may turn wrapping back on, so switch it off last.
        setWrapSelectorWheel(false);
    }

    /** The value currently shown, or "" when there is no adapter or it has no values. */
    public String getCurrentItem() {
        if (adapter == null || adapter.getMaxIndex() < adapter.getMinIndex()) {
            return "";
        }
        String value = adapter.getValue(adapter.getMinIndex() + getValue());
        return value == null ? "" : value;
    }

    // NumberPicker needs at least one entry, so an empty (or missing) adapter shows one blank one.
    private static String[] valuesOf(WheelAdapter adapter) {
        if (adapter == null || adapter.getMaxIndex() < adapter.getMinIndex()) {
            return new String[] {""};
        }
        int min = adapter.getMinIndex();
        String[] values = new String[adapter.getMaxIndex() - min + 1];
        for (int i = 0; i < values.length; i++) {
            String value = adapter.getValue(min + i);
            values[i] = value == null ? "" : value;
        }
        return values;
    }
}
