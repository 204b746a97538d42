/*
 * Fetches URL contents on a background AsyncTask and notifies a Unity object when done, using the
 * platform HttpResponseCache reached only through reflection. The static open, close, flush and
 * delete methods install or act on that process-wide cache. queryData builds a Task, starts it on
 * the UI thread and returns it, so the caller can poll isBusy, getData and getStatusCode. Inside
 * the task a cached body is tried first unless caching is disabled, then the network. Every
 * outcome becomes a Result stored on the task before the completion callback runs.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 *
 * CachedWWW retrieves data over HTTP and caches it through
 * android.net.http.HttpResponseCache, accessed by reflection.
 *
 */
@SuppressWarnings("unused")
public class CachedWWW
{
	public static final String TAG = "CachedWWW";

	public static final String CACHE_RESPONSE_NAME  = "java.net.CacheResponse";
	public static final String HTTP_CACHE_NAME      = "android.net.http.HttpResponseCache";
	public static final String CACHE_CONTROL        = "Cache-Control";

	private static final PPLogger logger = PPLoggerFactory.getLogger(CachedWWW.class);

	/**
	 * Installs the cache in a directory named after TAG under the app cache directory, capped at
	 * size bytes. Returns false if the class is missing or the call throws.
	 */
	public static synchronized boolean open(Context context, long size) {
		try {
			File httpCacheDir = new File(context.getApplicationContext().getCacheDir(), TAG);
			Class.forName(HTTP_CACHE_NAME).getMethod("install", File.class, long.class).invoke(null, httpCacheDir, size);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static synchronized boolean open(Context context) {
		// The default cap is 10 * 1024 * 1024 = 10,485,760 bytes.
		return open(context, 10 * 1024 * 1024);
	}

	public static synchronized void close() {
		try {
			// Close, flush and delete act only on the currently installed cache and do nothing
			// when none is installed. Any reflection failure is printed and swallowed.
			Object installed = getInstalledCache();

			if (installed != null) {
				Class.forName(HTTP_CACHE_NAME).getMethod("close").invoke(installed);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void flush() {
		try {
			Object installed = getInstalledCache();

			if (installed != null) {
				Class.forName(HTTP_CACHE_NAME).getMethod("flush").invoke(installed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void delete() {
		try {
			Object installed = getInstalledCache();

			if (installed != null) {
				Class.forName(HTTP_CACHE_NAME).getMethod("delete").invoke(installed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no cache is installed or reflection fails.
	 */
	private static Object getInstalledCache() {
		Object installedCache = null;

		try {
			installedCache = Class.forName(HTTP_CACHE_NAME).getMethod("getInstalled").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return installedCache;
	}

	public Task queryData(final Activity activity, final String objectName, final String methodName, final String key, final String url) {
		return queryData(activity, objectName, methodName, key, url, null, false);
	}

	public Task queryData(final Activity activity, final String objectName, final String methodName, final String key, final String url, boolean disableCache) {
		return queryData(activity, objectName, methodName, key, url, null, disableCache);
	}

	/**
	 * The callback sends only key to the Unity object and method; the fetched bytes stay on the
	 * returned Task for the caller to read.
	 */
	public Task queryData(final Activity activity, final String objectName, final String methodName, final String key, final String url, final Map<String, String> headers, boolean disableCache) {
		final Task task = createTask(url, headers, disableCache, new OnComplete() {
			@Override
			public void onComplete(Result result) {
				UnityPlayer.UnitySendMessage(objectName, methodName, key);
			}
		});

		// AsyncTask.execute must be invoked on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				task.execute();
			}
		});

		return task;
	}

	private Task createTask(final String urlString, final Map<String, String> headers, final boolean disableCache, final OnComplete callback) {
		return new Task() {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Result doInBackground(Void... params) {
				try {
					URL url = new URL(urlString);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();

					conn.setUseCaches(true);

					if (headers != null) {
						for (Map.Entry<?, ?> entry : headers.entrySet()) {
							conn.addRequestProperty((String)entry.getKey(), (String)entry.getValue());
						}
					}

					// Accepts stored responses up to 60 * 60 * 24 * 30 = 2,592,000 seconds (30
					// days) stale. It is set before the lookup so the cache sees it among the
					// request headers.
					conn.setRequestProperty(CACHE_CONTROL, "max-stale=" + 60 * 60 * 24 * 30);

					byte[] res = null;
					boolean cached = true;

					// try cache
					if (!disableCache) {
						try {
							res = getCachedData(url.toURI(), "GET", conn.getRequestProperties());
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}

					}

					// On a miss or with caching disabled, the body comes from the connection. In
					// the disabled case no-cache replaces the max-stale header.
					if (res == null) {
						if (disableCache)
							conn.setRequestProperty(CACHE_CONTROL, "no-cache");

						res = readResponseBody(conn);
						cached = false;
					}

					return new Result(res, cached);

				} catch (HttpException e) {
					// HTTP failures keep their status and message, while any other exception
					// becomes code 502 with a "Bad gateway - " message.
					e.printStackTrace();

					return new Result(e);

				} catch (Exception e) {
					e.printStackTrace();

					return new Result(e);
				}
			}

			@Override
			protected void onPostExecute(Result result) {
				// mResult is assigned before the callback runs, so isBusy is already false inside
				// onComplete.
				callback.onComplete(mResult = result);
			}

			@Override
			protected void onCancelled(Result result) {
				// Cancellation yields only the message "Cancelled": no data, status code 0, cached
				// false.
				callback.onComplete(mResult = new Result("Cancelled"));
			}
		};
	}

	/**
	 * Task retrieves a data as an asynchronous manner and provides result
	 * function to return a result data
	 */
	public static abstract class Task extends AsyncTask<Void,Void,Result> {
		/**
		 * Stays null until the task finishes or is cancelled; the accessors treat null as still
		 * running.
		 */
		protected Result mResult = null;

		public Task() {
			super();
		}

		/**
		 * Return whether the task is busy or not
		 *
		 * @return if the task is busy, return true, otherwise false
		 */
		public boolean isBusy() {
			return mResult == null;
		}

		/**
		 * Return the retrieved data
		 *
		 * @return data if failed to get, return null
		 */
		public byte getData()[] {
			return mResult != null ? mResult.data : null;
		}

		/**
		 * Check the valid data exists
		 *
		 * @return if having data, return true
		 */
		public boolean hasData() {
			return getData() != null;
		}

		/**
		 * Check whether the cached entry was used
		 *
		 * @return if the cache was used, return true
		 */
		public boolean isCached() {
			return mResult != null ? mResult.cached : false;
		}

		/**
		 * Retrieve ResultCode similar to HttpResultCode
		 *
		 * @return ResultCode if no result yet, return 0
		 */
		public int getStatusCode() {
			return mResult != null ? mResult.code : 0;
		}

		/**
		 * Retrieve the result message similar to HttpResultMessage
		 *
		 * @return result message
		 */
		public String getMessage() {
			return mResult != null ? mResult.message : "";
		}
	}

	/**
	 * The constructor used decides the status code: 200 with data, the HTTP status, 502, or 0 for
	 * cancellation.
	 */
	private static class Result {

		public byte data[];
		public boolean cached;
		public Exception error;
		public int code;
		public String message;

		public Result(Exception e) {
			this.error = e;
			this.code = 502;
			this.message = "Bad gateway - " + e.getMessage();
		}

		public Result(HttpException e) {
			this.error = e;
			this.code = e.code;
			this.message = e.message;
		}

		public Result(byte[] data, boolean cached) {
			this.data = data;
			this.cached = cached;
			this.code = 200;
			this.message = "OK";
		}

		public Result(String message) {
			this.message = message;
		}
	}

	public static abstract class OnComplete {
		public abstract void onComplete(Result result);
	}

	// utility methods using reflection

	private byte[] getCachedData(URI uri, String requestMethod, Map<String, List<String>> requestHeaders) throws IOException {
		Object installed = getInstalledCache();

		if (installed != null) {
			try {
				// Looks up a GET entry for the URI and headers and reads a hit's body fully into
				// memory. A miss or any reflection failure returns null, so the caller falls back
				// to the network.
				Object result = Class.forName(HTTP_CACHE_NAME).getMethod("get", URI.class, String.class, Map.class).invoke(installed, uri, requestMethod, requestHeaders);

				if (result != null) {
					InputStream body = (InputStream)Class.forName(CACHE_RESPONSE_NAME).getMethod("getBody").invoke(result);
					return streamToByteArray(body);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static class HttpException extends IOException {
		private static final long serialVersionUID = 1L;

		public int code;
		public String message;

		/**
		 * Holds the HTTP status and message read from the connection after the body read failed.
		 */
		HttpException(IOException e, int code, String message) {
			super(e);

			this.code = code;
			this.message = message;
		}
	}

	private static byte[] readResponseBody(HttpURLConnection conn) throws IOException {
		InputStream in;

		try {
			in = conn.getInputStream();
			return streamToByteArray(in);

		} catch (IOException e) {
			// A nonzero response code turns the failure into an HttpException; otherwise the
			// original IOException is rethrown. Either way the error stream is closed and the
			// connection dropped.
			try {
				int code = conn.getResponseCode();
				String message = conn.getResponseMessage();

				if (code != 0) {
					throw new HttpException(e, code, message);
				} else {
					throw e;
				}
			} finally {
				InputStream err = conn.getErrorStream();

				if (err != null) {
					try {
						err.close();
					} catch (IOException ignored) {
						// do nothing
					}
				}

				conn.disconnect();
			}
		}
	}

	/**
	 * Returns null for a null stream. Otherwise it copies the stream in 4096-byte chunks and
	 * closes it even if reading throws.
	 */
	private static byte[] streamToByteArray(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}

		byte buf[] = new byte[4096];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {

			for (int n = -1; (n = in.read(buf)) != -1; ) {
				bos.write(buf, 0, n);
			}

			return bos.toByteArray();

		} finally {
			try {
				in.close();

			} catch (IOException e) {
				// do nothing
			}
		}
	}
}
