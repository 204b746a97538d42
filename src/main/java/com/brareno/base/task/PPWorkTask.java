/*
 * Runs doWork once on the PPWorkThread executor and reports the outcome to a PPCallback: onPrepare
 * at execute, then onComplete followed by onSuccess or onFail. execute moves the status from
 * PENDING to RUNNING, and the synchronized executeCallback moves it to FINISHED. The normal result
 * is posted to the main looper, and the main-looper timeout, cancel and a failure stored from
 * doWork all go through executeCallback as well. Whichever path reaches it first while the task is
 * RUNNING reports, and later ones find a non-RUNNING status and return. The cancel flag is checked
 * at each hand-off, so a cancelled run posts nothing further.
 */
package com.brareno.base.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class PPWorkTask<P, R> implements Runnable {
    /**
     * Milliseconds, since it is passed to postDelayed: by default doWork gets 10 seconds before a
     * timeout is reported.
     */
    private static final long DEFAULT_TASK_TIMEOUT = 10_000L;
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPWorkTask.class);

    /**
     * Main-looper handler for both the timeout runnable and result delivery, so those paths call
     * back on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because execute and executeCallback write it while the worker thread, the main
     * thread and callers of cancel or getStatus read it.
     */
    private volatile Status mStatus = Status.PENDING;
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Holds the first failure: doFail only fills it when empty, so a later timeout or cancel does
     * not replace an exception doWork already stored.
     */
    private final AtomicReference<PPException> mException = new AtomicReference<>();

    private final long mTimeout;
    private final PPCallback<R> mCallback;

    /**
     * Written by execute before the task is queued and read by doInBackground on the worker
     * thread.
     */
    private P mParam;

    protected PPWorkTask(@NonNull PPCallback<R> callback) {
        this(DEFAULT_TASK_TIMEOUT, callback);
    }

    protected PPWorkTask(long timeout, @NonNull PPCallback<R> callback) {
        mTimeout = timeout;
        mCallback = callback;
    }

    /**
     * Runs on the thread that calls execute, after the status becomes RUNNING and before the task
     * is queued.
     */
    protected void onPreExecute() {
        mCallback.onPrepare();
    }

    @Override
    public void run() {
        // A task cancelled after queuing but before a worker picked it up has already reported its
        // cancel failure through cancel, so it just exits.
        if (isCanceled()) {
            return;
        }

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        R result = doInBackground();
        // If cancel ran during doWork, the failure was already delivered and this result is
        // discarded.
        if (isCanceled()) {
            return;
        }

        // Result delivery moves to the main thread, and a cancel that lands between posting and
        // running is checked again inside.
        mHandler.post(() -> {
            if (isCanceled()) {
                return;
            }
            onPostExecute(result);
        });
    }

    private R doInBackground() {
        // Fires on the main thread after mTimeout ms and reports PPTimeoutException if the task is
        // still RUNNING. A result that onPostExecute delivers later is then dropped because the
        // status is FINISHED. Nothing here interrupts doWork itself.
        Runnable timeoutRunnable = () -> {
            if (mStatus == Status.RUNNING) {
                doFail(new PPTimeoutException());
            }
        };
        try {
            mHandler.postDelayed(timeoutRunnable, mTimeout);
            return doWork(mParam);
        } catch (PPException e) {
            mException.set(e);
        } finally {
            // Removing the runnable on every exit, normal or exceptional, keeps a completed task
            // from timing out afterwards.
            mHandler.removeCallbacks(timeoutRunnable);
        }
        // Reached only after a PPException; the null result flows to onPostExecute, where
        // executeCallback sees the stored exception and calls onFail.
        return null;
    }

    /**
     * Calls executeCallback directly on the caller's thread rather than through the handler, so
     * cancel delivers synchronously.
     */
    private void doFail(PPException e) {
        if (mException.get() == null) {
            mException.set(e);
        }
        executeCallback(null);
    }

    protected abstract R doWork(P param) throws PPException;

    protected void onPostExecute(R result) {
        executeCallback(result);
    }

    protected void onComplete() {
        mCallback.onComplete();
    }

    /**
     * Synchronized and guarded by RUNNING, so of the normal, timeout and cancel paths only the
     * first to get here reports. A stored exception takes precedence over result, and onComplete
     * always precedes onSuccess or onFail.
     */
    private synchronized void executeCallback(@Nullable R result) {
        if (mStatus != Status.RUNNING) {
            return;
        }

        onComplete();
        mStatus = Status.FINISHED;

        PPException exception = mException.get();
        if (exception != null) {
            logger.w("Task failed execution : ", exception);
            onFail(exception);
        } else {
            logger.d("Task success");
            onSuccess(result);
        }
    }

    protected void onSuccess(R r) {
        mCallback.onSuccess(r);
    }

    protected void onFail(PPException exception) {
        mCallback.onFail(exception);
    }

    /**
     * Calling execute a second time throws IllegalStateException, because the status is then
     * RUNNING or FINISHED. A task cancelled while PENDING still runs onPrepare and then fails here
     * with PPCancelException instead of being queued.
     */
    public PPWorkTask<P, R> execute(P param) {
        if (mStatus == Status.RUNNING) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }

        if (mStatus == Status.FINISHED) {
            throw new IllegalStateException("Cannot execute task: the task has already been "
                    + "executed (a task can be executed only once)");
        }

        mStatus = Status.RUNNING;
        onPreExecute();

        mParam = param;
        if (isCanceled()) {
            doFail(new PPCancelException());
            return this;
        }
        PPWorkThread.getExecutor().execute(this);
        return this;
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * On a RUNNING task this delivers onComplete and onFail(PPCancelException) immediately on the
     * calling thread. On a PENDING task it only sets the flag, because executeCallback ignores
     * tasks that are not RUNNING; execute reports the cancel later.
     */
    public void cancel() {
        if (mStatus == Status.FINISHED) {
            return;
        }

        mCancelled.set(true);
        doFail(new PPCancelException());
    }

    public boolean isCanceled() {
        return mCancelled.get();
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

}
