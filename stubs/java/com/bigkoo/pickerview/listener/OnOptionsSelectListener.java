package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Small working replacement of the options picker's confirm callback: the chosen indexes.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
