package com.dranovio.attendee.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's own background task: doInBackground runs on an executor, onPreExecute runs on the
 * calling thread, and onProgressUpdate, onPostExecute and onCancelled run on the main looper.
 * THREAD_POOL_EXECUTOR grows with demand, because the data updater keeps several tasks looping on
 * it at once; SERIAL_EXECUTOR runs one task after the other, as execute() does.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask #" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    };

    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(THREAD_FACTORY);
    public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(THREAD_FACTORY);

    private static Handler mainHandler;

    private volatile boolean cancelled;
    private boolean started;

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    /**
     * A task runs only once; a second call throws IllegalStateException.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        synchronized (this) {
            if (started) {
                throw new IllegalStateException("Cannot execute task: the task has already been executed");
            }
            started = true;
        }
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    if (!cancelled) {
                        result = doInBackground(params);
                    }
                } catch (RuntimeException | Error e) {
                    // A failed task ends as cancelled: onCancelled runs, not onPostExecute.
                    cancelled = true;
                    throw e;
                } finally {
                    final Result finalResult = result;
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (cancelled) {
                                onCancelled();
                            } else {
                                onPostExecute(finalResult);
                            }
                        }
                    });
                }
            }
        });
        return this;
    }

    /**
     * Marks the task cancelled: onCancelled runs instead of onPostExecute. The worker thread is
     * not interrupted; a running doInBackground polls isCancelled(). Returns false when the task
     * was already cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled) {
            return false;
        }
        cancelled = true;
        return true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Called from doInBackground; the values reach onProgressUpdate on the main looper unless the
     * task was cancelled.
     */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (!cancelled) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }
}
