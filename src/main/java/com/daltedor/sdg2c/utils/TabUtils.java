package com.daltedor.sdg2c.utils;

import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class TabUtils {

    /**
     * Narrows the selected-tab indicator by giving every tab view side margins: the indicator is
     * drawn under the tab view, so it shrinks with it. All values are in dp; the last is the tab
     * views' bottom margin (a negative one lets them reach past the strip's bottom edge). Only tabs
     * present at the call are changed.
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip, int bottomDip) {
        if (tabs.getChildCount() == 0) {
            return;
        }
        // The strip that holds the tab views is the TabLayout's only child.
        ViewGroup tabStrip = (ViewGroup) tabs.getChildAt(0);
        int left = dp(tabs, leftDip);
        int right = dp(tabs, rightDip);
        int bottom = dp(tabs, bottomDip);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            params.leftMargin = left;
            params.rightMargin = right;
            params.bottomMargin = bottom;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    private static int dp(View view, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                view.getResources().getDisplayMetrics()));
    }
}
