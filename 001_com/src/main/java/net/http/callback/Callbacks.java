/*
 * Declares the callback interface that a request reports through, and the checked exception handed
 * to onCancelled when a request is cancelled before it finishes.
 */
package net.http.callback;

/** The callbacks of com.transfer.http.HttpHelper's requests. */
public class Callbacks {

    public interface RequestCallback<T> {
        void onStarted();

        void onSuccess(T result);

        /** isOnCallback: the error came from the caller's own onSuccess. */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(TaskCancelledException cancelledException);
    }

    /** A request that was cancelled before it finished. */
    public static class TaskCancelledException extends Exception {
    }
}
