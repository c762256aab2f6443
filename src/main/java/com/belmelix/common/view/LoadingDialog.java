/*
 * Progress dialog whose static show() sets the title, reuses it after a fixed prefix as the
 * message, displays it, and returns it for later dismissal.
 */
package com.belmelix.common.view;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Context context, String title) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage("正在" + title);
        dialog.show();
        return dialog;
    }

}
