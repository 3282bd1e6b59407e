/*
 * Listener told when checking changes, with an all-checked flag and the list of checked integers.
 */
package com.daltedor.sdg2c.model;

import java.util.List;

public interface AllCheckListener {
    /**
     * 选中状态变化时回调
     * @param isAllCheck
     */
    void onCheckedChanged(boolean isAllCheck, List<Integer> checkBoxCheckedList);
}
