/*
 * Stand-in for Play services' Task: a result that is always already complete, either a success
 * with a result or a failure. Listeners are posted to the main looper and run later, in order.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final boolean successful;
    private final TResult result;

    private Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    /** A task that completed successfully with result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(true, result);
    }

    /** A task that failed with failure. */
    public static <TResult> Task<TResult> forException(Exception failure) {
        return new Task<>(false, null);
    }

    public boolean isSuccessful() {
        return successful;
    }

    /** Runs listener later on the main looper with the result, only if the task succeeded. */
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (successful) {
            mainThread().post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    /** Runs listener later on the main looper with this task, whether it succeeded or not. */
    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        final Task<TResult> task = this;
        mainThread().post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task);
            }
        });
        return this;
    }

    private static Handler mainThread() {
        return new Handler(Looper.getMainLooper());
    }
}
