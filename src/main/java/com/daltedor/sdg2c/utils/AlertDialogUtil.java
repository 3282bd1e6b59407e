/*
 * Builds and shows Android dialogs for one Context: AlertDialogs with up to three buttons, and a
 * full-width dialog pinned to the bottom of the screen built from a layout. Button clicks go to
 * whichever listener was stored through the three setters. One listener per button kind is shared
 * by every dialog this instance shows. Each click handler reads its field when the click happens,
 * so a listener set after showDialog but before the click is still called. A null listener leaves
 * the button only dismissing the dialog. The fixed "确定"/"取消" overloads route just the positive
 * button; their negative button only closes.
 */
package com.daltedor.sdg2c.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedor.sdg2c.R;

public class AlertDialogUtil {
    /**
     * Used for the dialog builders, the layout inflater and the screen width.
     */
    public Context context;

    /**
     * Shared by the positive button of every dialog from this instance; replaced by each setter
     * call.
     */
    private DialogPositiveButtonListener positiveListener;
    private DialogNegativeButtonListener negativeListener;
    private DialogNeutralButtonListener neutralListener;
    /**
     * Its single method is invoked when the matching button is clicked.
     */
    public interface DialogPositiveButtonListener{
        void setDialogPositiveButtonListener();
    }
    public interface DialogNegativeButtonListener{
        void setDialogNegativeButtonListener();
    }
    public interface DialogNeutralButtonListener{
        void setDialogNeutralButtonListener();
    }
    public AlertDialogUtil(Context context){
        this.context = context;
    }
    /**
     * Each has-flag decides whether that button is added, and its text is ignored when the flag is
     * false. For example, hasPositive true, hasNeutral false and hasNegative true gives two
     * buttons. cancelable controls whether back or an outside tap dismisses the dialog.
     */
    public void showDialog(String msg, boolean hasPositive, String positiveText,boolean hasNeutral,String neutralText, boolean hasNegative, String negativeText, boolean cancelable){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        if (hasPositive){
            dialog.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // With no listener set, the click only dismisses the dialog.
                    if (positiveListener!=null){
                        positiveListener.setDialogPositiveButtonListener();
                    }
                }
            });
        }
        if (hasNeutral){
            dialog.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (neutralListener!=null){
                        neutralListener.setDialogNeutralButtonListener();
                    }
                }
            });
        }
        if (hasNegative){
            dialog.setNegativeButton(negativeText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (negativeListener!=null){
                                negativeListener.setDialogNegativeButtonListener();
                            }
                        }
                    });
        }
        dialog.show();
    }
    /**
     * Not cancelable, so the user must press 确定, which notifies the positive listener, or 取消,
     * which has a null listener and just closes.
     */
    public void showDialog(String msg){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (positiveListener!=null){
                    positiveListener.setDialogPositiveButtonListener();
                }
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }
    /**
     * Same as the single-argument form, but the caller chooses whether back or an outside tap may
     * dismiss.
     */
    public void showDialog(String msg,boolean cancelable){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (positiveListener!=null){
                    positiveListener.setDialogPositiveButtonListener();
                }
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }
    /**
     * hasNegative false leaves only the 确定 button.
     */
    public void showDialog(String msg,boolean cancelable,boolean hasNegative){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (positiveListener!=null){
                    positiveListener.setDialogPositiveButtonListener();
                }
            }
        });
        // Without braces this if covers only the next statement, so show below runs either way.
        if(hasNegative)
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }
    /**
     * Returns the inflated view so the caller can find its children and attach handlers. The
     * Dialog object itself is not returned; an outside tap cancels it.
     */
    public View showBottomDialog(int layoutId){
        final Dialog bottomDialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(layoutId,null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams =  contentView.getLayoutParams();
        // The content is forced to the full screen width in pixels, for example 1080 on a display
        // 1080 pixels wide.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        // Anchors the window to the bottom edge and applies the BottomDialog animation style.
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
        return  contentView;
    }
    /**
     * Replaces any earlier positive listener; passing null makes the button only dismiss.
     */
    public void setDialogPositiveButtonListener(DialogPositiveButtonListener listener){
        this.positiveListener = listener;
    }
    public void setDialogNegativeButtonListener(DialogNegativeButtonListener listener){
        this.negativeListener = listener;
    }
    public void setDialogNeutralButtonListener(DialogNeutralButtonListener listener){
        this.neutralListener = listener;
    }
}
