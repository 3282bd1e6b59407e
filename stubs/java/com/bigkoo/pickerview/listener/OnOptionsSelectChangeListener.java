package com.bigkoo.pickerview.listener;

/**
 * Small working replacement of the options picker's callback for a changed (not yet confirmed)
 * choice.
 */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
