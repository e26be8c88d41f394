/*
 * Static helpers that build an AlertDialog, fill it and show it at once. The resource-id overloads
 * turn each id into text with Context.getText and pass it to the CharSequence overloads. Those
 * share createDialogBuilder for the message and optional title, then add their buttons and call
 * create().show(). setDialogShowing separately writes the "mShowing" field of an existing dialog
 * by reflection.
 */
package com.zalnetro.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.lang.reflect.Field;

public class DialogHelper {
    public DialogHelper() {
        super();
    }
    
    /**
     * No dialog reference is returned, so the caller can reach the dialog only through the
     * DialogInterface passed to the listener.
     */
    public static void showPositiveDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = createDialogBuilder(context, title, message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.create().show();
    }

    /**
     * Every id is resolved with getText, so each must name an existing string resource, or getText
     * throws Resources.NotFoundException. A title cannot be left out here, unlike in the
     * CharSequence overload.
     */
    public static void showPositiveDialog(Context context, int title, int message, int positiveText, DialogInterface.OnClickListener positiveListener) {
        showPositiveDialog(context, context.getText(title), context.getText(message), context.getText(positiveText), positiveListener);
    }

    /**
     * The platform places positive and negative buttons by their role, not by the order of these
     * two calls.
     */
    public static void showTwoButtonDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText, DialogInterface.OnClickListener positiveListener, CharSequence negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = createDialogBuilder(context, title, message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        builder.create().show();
    }

    public static void showTwoButtonDialog(Context context, int title, int message, int positiveText, DialogInterface.OnClickListener positiveListener, int negativeText, DialogInterface.OnClickListener negativeListener) {
        showTwoButtonDialog(context, context.getText(title), context.getText(message), context.getText(positiveText), positiveListener, context.getText(negativeText), negativeListener);
    }

    /**
     * A null title is skipped, so the dialog shows no title. The message is set in every case.
     */
    private static AlertDialog.Builder createDialogBuilder(Context context, CharSequence title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }

        return builder;
    }

    private static AlertDialog.Builder createDialogBuilder(Context context, int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);

        return builder;
    }

    public static void showViewDialog(Context context, CharSequence title, View view, CharSequence positiveText, DialogInterface.OnClickListener positiveListener, CharSequence negativeText, DialogInterface.OnClickListener negativeListener) {
    }

    public static void showViewDialog(Context context, int title, View view, int positiveText, DialogInterface.OnClickListener positiveListener, int negativeText, DialogInterface.OnClickListener negativeListener) {
        showViewDialog(context, context.getText(title), view, context.getText(positiveText), positiveListener, context.getText(negativeText), negativeListener);
    }

    // Toggles the private "mShowing" flag of the dialog's superclass via reflection
    public static void setDialogShowing(DialogInterface dialog, boolean showing) {
        try {
            // The field is looked up only on the direct superclass of the dialog's runtime class;
            // if it is declared anywhere else, getDeclaredField throws NoSuchFieldException.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            // The field is not public, so reflective writes need setAccessible first.
            field.setAccessible(true);
            field.set(dialog, Boolean.valueOf(showing));
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller cannot tell whether the flag
            // changed.
            e.printStackTrace();
        }
    }
}
