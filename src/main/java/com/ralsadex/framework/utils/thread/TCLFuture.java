/*
 * Describes a cancellable result handle: poll or wait for completion, read the value, cancel, and
 * be notified of cancellation.
 */
package com.ralsadex.framework.utils.thread;

public interface TCLFuture<T> {

    public interface CancelListener{
        void onCancel();
    }

    boolean isDone();

    boolean isCancelled();

    T get();

    void cancel();

    void setCancelListener(CancelListener cancelListener);

    void waitDone();

}
