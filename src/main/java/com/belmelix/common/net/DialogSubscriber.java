/*
 * Rx observer that dismisses an optional dialog when the stream completes or fails; it ignores
 * each item by default, so subclasses override onNext. The dialog is held weakly, so the observer
 * does not keep it alive. Errors are logged twice, once as a one-line message and once as a full
 * stack trace.
 */
package com.belmelix.common.net;

import android.app.Dialog;

import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.UiUtils;

import rx.Observer;

import java.lang.ref.WeakReference;

public abstract class DialogSubscriber<T> implements Observer<T> {
    private WeakReference<Dialog> dialogRef;

    public DialogSubscriber() {
        this.dialogRef = new WeakReference<>(null);
    }

    public DialogSubscriber(Dialog dialog) {
        this.dialogRef = new WeakReference<>(dialog);
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onCompleted() {
        UiUtils.dismissDialog(dialogRef.get());
    }

    @Override
    public void onError(Throwable e) {
        Logger.error(e.toString(), "all");
        ErrorLogger.logError(e);
        UiUtils.dismissDialog(dialogRef.get());
    }
}
