// Stand-in for the adapter interface of a third-party wheel picker library (not available from
// any registry here). It supplies the values the wheel shows, by index from getMinIndex() to
// getMaxIndex().
package com.super_rabbit.wheel_picker;

public interface WheelAdapter {

    int getMaxIndex();

    int getMinIndex();

    int getPosition(String value);

    String getTextWithMaximumLength();

    String getValue(int position);
}
