package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Small working replacement of the options picker: a dialog listing the first column's options.
 * Tapping an option marks it (and tells the change listener); the submit button calls the select
 * listener with its index. Only one column is shown, so the other two indexes are 0.
 */
public class OptionsPickerView {
    private final Context context;
    private final String title;
    private final String submitText;
    private final String cancelText;
    private final OnOptionsSelectListener listener;
    private final OnOptionsSelectChangeListener changeListener;
    private int selected;
    private CharSequence[] items = new CharSequence[0];

    public OptionsPickerView(Context context, String title, String submitText, String cancelText, int selected,
                             OnOptionsSelectListener listener, OnOptionsSelectChangeListener changeListener) {
        this.context = context;
        this.title = title;
        this.submitText = submitText;
        this.cancelText = cancelText;
        this.selected = selected;
        this.listener = listener;
        this.changeListener = changeListener;
    }

    public void setPicker(List<?> options1Items, List<?> options2Items, List<?> options3Items) {
        items = new CharSequence[options1Items.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(options1Items.get(i));
        }
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, selected, (dialog, which) -> {
                    selected = which;
                    if (changeListener != null) {
                        changeListener.onOptionsSelectChanged(which, 0, 0);
                    }
                })
                .setPositiveButton(submitText, (dialog, which) -> {
                    if (selected >= 0 && selected < items.length) {
                        listener.onOptionsSelect(selected, 0, 0, ((AlertDialog) dialog).getButton(which));
                    }
                })
                .setNegativeButton(cancelText, null)
                .show();
    }
}
