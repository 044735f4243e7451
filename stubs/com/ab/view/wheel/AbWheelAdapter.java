/* Replacement for andbase's wheel adapter type (working replacement). */
package com.ab.view.wheel;

public interface AbWheelAdapter {
    int getItemsCount();

    String getItem(int index);
}
