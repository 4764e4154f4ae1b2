// Replacement for the Awesome Dialog library, which is not served here: written from the app's calls,
// it shows an AlertDialog with the given title, message, icon and two buttons, and runs a button's Closure
// when that button is tapped. The library's own colours are left to the theme.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeSuccessDialog {
    private final AlertDialog.Builder builder;
    private String positiveText;
    private String negativeText;
    private Closure positiveClick;
    private Closure negativeClick;

    public AwesomeSuccessDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public AwesomeSuccessDialog setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public AwesomeSuccessDialog setMessage(int messageId) {
        builder.setMessage(messageId);
        return this;
    }

    public AwesomeSuccessDialog setColoredCircle(int colorId) {
        return this;
    }

    public AwesomeSuccessDialog setDialogIconAndColor(int iconId, int colorId) {
        builder.setIcon(iconId);
        return this;
    }

    public AwesomeSuccessDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonText(String text) {
        positiveText = text;
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonbackgroundColor(int colorId) {
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonClick(Closure closure) {
        positiveClick = closure;
        return this;
    }

    public AwesomeSuccessDialog setNegativeButtonText(String text) {
        negativeText = text;
        return this;
    }

    public AwesomeSuccessDialog setNegativeButtonbackgroundColor(int colorId) {
        return this;
    }

    public AwesomeSuccessDialog setNegativeButtonClick(Closure closure) {
        negativeClick = closure;
        return this;
    }

    public AlertDialog show() {
        return builder.setPositiveButton(positiveText, run(positiveClick))
                .setNegativeButton(negativeText, run(negativeClick))
                .show();
    }

    private static DialogInterface.OnClickListener run(final Closure closure) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (closure != null) {
                    closure.exec();
                }
            }
        };
    }
}
