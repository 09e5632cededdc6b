// Stand-in for Play services' Task (Play services is not on the device here): a finished result whose listeners run later, posted to the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) {
            // Play services throws RuntimeExecutionException here instead.
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(null, listener);
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            post(activity, () -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(null, listener);
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (exception != null) {
            post(activity, () -> listener.onFailure(exception));
        }
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        post(activity, () -> listener.onComplete(this));
        return this;
    }

    /** Runs the call on the main thread later; an Activity-scoped call is dropped once the activity is destroyed. */
    private static void post(Activity activity, Runnable call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The call is dropped only once the activity is destroyed; Play services removes
            // Activity-scoped listeners at onStop.
            if (activity == null || !activity.isDestroyed()) {
                call.run();
            }
        });
    }
}
