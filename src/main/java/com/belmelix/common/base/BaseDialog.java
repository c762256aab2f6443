/*
 * Dialog that collects Rx subscriptions added during its life and unsubscribes all of them when
 * its window is detached, so results arriving after that are not delivered to it. The constructors
 * only pass their arguments through to Dialog.
 */
package com.belmelix.common.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belmelix.common.utils.AppContext;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class BaseDialog extends Dialog {

    private List<Subscription> subscriptions = new ArrayList<>();

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Released at detachment, after which the dialog has no view left to update.
        AppContext.unsubscribeAll(subscriptions);
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }
}
