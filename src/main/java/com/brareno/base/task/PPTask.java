/*
 * Runs a subclass's doWork off the main thread with a timeout, and turns the outcome into at most
 * one success or failure report on a PPCallback. doInBackground posts a timeout runnable on the
 * main-thread handler, runs doWork and stores any PPException in mException. onPostExecute or
 * onCancelled then call executeCallback, which reads that shared reference to choose between
 * onFail and onSuccess. The mCallbackCalled flag keeps that report from firing twice.
 */
package com.brareno.base.task;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public abstract class PPTask<Params, Result> extends AsyncTask<Params, Void, Result> {

	private static final long DEFAULT_TASK_TIMEOUT = 1000 * 10;

	private static final PPLogger logger = PPLoggerFactory.getLogger(PPTask.class);

	// N(N=CPU 코어 개수)+1개의 백그라운드 스레드를 사용한다.
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	/**
	 * For example, on 4 cores the pool keeps 5 threads and grows toward 9 only once the 128-slot
	 * queue is full; extra idle threads end after 1 second.
	 */
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int KEEP_ALIVE = 1;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

	static final Executor PP_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Holds the failure cause, written by the timeout runnable, by doWork's catch or by
	 * onCancelled; null at report time means success.
	 */
	private final AtomicReference<PPException> mException = new AtomicReference<PPException>();

	protected final long mTimeout;
	protected final PPCallback<Result> mCallback;

	private boolean mCallbackCalled = false;

	public PPTask(long timeOut, final PPCallback<Result> callback) {
		this.mTimeout = timeOut;
		this.mCallback = callback;
	}
	public PPTask(final PPCallback<Result> callback) {
		this(DEFAULT_TASK_TIMEOUT, callback);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mCallback.onPrepare();
	}

	@Override
	final protected Result doInBackground(Params... params) {
		Result result = null;
		Runnable timeOutWork = new Runnable() {
			public void run() {
				// Acts only if the task is still running after mTimeout ms. cancel(true)
				// interrupts the worker and routes completion to onCancelled, which keeps this
				// timeout exception rather than a plain cancel exception.
				if (getStatus() == Status.RUNNING) {
					mException.set(new PPTimeoutException());
					cancel(true);
				}
			}
		};

		try {
			mHandler.postDelayed(timeOutWork, mTimeout);
			// Only the first argument reaches doWork; with no arguments, doWork receives null.
			result = doWork(params != null && params.length > 0 ? params[0] : null);
		} catch (PPException e) {
			mException.set(e);
		} finally {
			// Removing the runnable keeps a task that has already finished from being timed out
			// later.
			mHandler.removeCallbacks(timeOutWork);
		}

		return result;
	}

	private synchronized void executeCallback(Result result) {
		// onComplete runs on every call, ahead of the guard, while success or failure is reported
		// only once.
		onComplete();
		if (!mCallbackCalled) {
			mCallbackCalled = true;

			PPException e = mException.get();
			if (e != null) {
				logger.w("Task failed execution : ", e);
				onFail(e);
			} else {
				logger.d("Task success");
				onSuccess(result);
			}
		}
	}

	protected void onComplete(){
		mCallback.onComplete();
	}
	protected abstract Result doWork(Params params) throws PPException;

	protected void onSuccess(Result result) {
		mCallback.onSuccess(result);
	}

	protected void onFail(PPException e) {
		mCallback.onFail(e);
	}

	@Override
	protected void onPostExecute(Result result) {
		executeCallback(result);
	}

	@Override
	protected void onCancelled() {
		if (mException.get() == null) {
			mException.set(new PPCancelException());
		}
		executeCallback(null);
	}

	public AsyncTask executePPTaskPool(Params... params) {
		// Before Honeycomb executeOnExecutor is unavailable, so plain execute is used and the
		// custom pool is not involved.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return executeOnExecutor(PP_THREAD_POOL_EXECUTOR, params);
		} else {
			return execute(params);
		}
	}

	public AsyncTask executeDefaultTaskPool(Params... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			return execute(params);
		}
	}
}
