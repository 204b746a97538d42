/*
 * A static logging facade that forwards to a LogPrinter delegate. Most methods print only when
 * isLoggingEnabled is true, meaning the resource flag read by loadDebugFlag is nonzero or DevUtils
 * reports dev log mode. logRaw, logException and logAlways always print. loadDebugFlag, or its
 * alias init, must run for the resource flag to count. buildLogTag builds a tag from the caller's
 * stack frame, and the remaining methods are aliases.
 */
package com.fendabex.adiscope.core.device;

import android.content.Context;
import android.util.Log;

import com.fendabex.adiscope.core.log.DefaultLogPrinter;
import com.fendabex.adiscope.core.log.LogPrinter;
import com.fendabex.adiscope.core.util.DevUtils;

public abstract class Logger2 {

	/**
	 * No method here replaces the delegate, so all output goes to a DefaultLogPrinter.
	 */
	private static LogPrinter delegate = new DefaultLogPrinter();

	private static boolean rcDebugFlag = false;


	public static void logRaw(String text) {

		delegate.verbose(text);
	}

	public static void logException(String text, Throwable throwable) {

		delegate.error(text, throwable);
	}

	/**
	 * Prints at error level with no gate; logError(tag, text) routes here, unlike the gated
	 * logError(text).
	 */
	public static void logAlways(String tag, String text) {

		delegate.error(tag, text);
	}

	public static void logError(String text) {

		if (isLoggingEnabled()) {
			delegate.error(text);
		}
	}

	public static void logInfo(String text) {

		if (isLoggingEnabled()) {
			delegate.info(text);
		}
	}

	public static void logTagged(String tagName, String text) {

		if(isLoggingEnabled()) {
			delegate.debug(tagName, text);
		}
	}
	
	public static void logTaggedVerbose(String tagName, String text) {

		if(isLoggingEnabled()) {
			delegate.verbose(tagName, text);
		}
	}

	public static void logTaggedInfo(String tagName, String text) {

		if(isLoggingEnabled()) {
			delegate.info(tagName, text);
		}
	}

	public static void logDebug(String text) {

		if(isLoggingEnabled()) {
			delegate.debug(text);
		}
	}

	public static boolean isLoggingEnabled() {

		return isRcDebugEnabled() || DevUtils.isDevLogMode();
	}

	private static boolean isRcDebugEnabled() {

		return rcDebugFlag;
	}

	public static void loadDebugFlag(Context context) {

		try {
			// The integer resource adiscope_rc is looked up by name; getIdentifier returns 0 when
			// it is absent, which leaves the flag unchanged. Any nonzero value turns logging on,
			// and exceptions are swallowed.
			int resId = context.getResources().getIdentifier( "adiscope_rc", "integer" , context.getPackageName());
			if(0 != resId) {
				rcDebugFlag = 0 != context.getResources().getInteger(resId);
			}
		} catch (Exception e) { }
	}

	public static boolean isForcedDebug() {

		boolean forcedDebug = false;
		try {
			forcedDebug = DevUtils.isDevLogMode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Writes through android.util.Log directly, whatever the logging gate says.
		Log.d("checkDeveloperSetting", "isForcedDebug: " + forcedDebug);
		return forcedDebug;
	}

	public static String buildLogTag(String originMethodName) {

		String methodName = "";
		String className = "";
		String methodTag = "";

		String fileDesc = "";
		StringBuilder strBuilderForTag = new StringBuilder("AdiscopeSdk");

		// Finds the first stack frame whose method name equals originMethodName and uses the frame
		// below it as the caller. When none matches, or the match is the last frame, the tag stays
		// "AdiscopeSdk". Example result: "AdiscopeSdk (Foo.java:42) Foo.bar".
		final StackTraceElement traces[] = Thread.currentThread().getStackTrace();
		for (int i = 0; i < traces.length; i++) {

			final StackTraceElement curTrace = traces[i];
			if (curTrace.getMethodName().equals(originMethodName) && i < (traces.length - 1)) {

				final StackTraceElement callerTrace = traces[i + 1];
				fileDesc = " ("+ callerTrace.getFileName() + ":" + callerTrace.getLineNumber() + ")";
				methodName = callerTrace.getMethodName();

				// Keeps only the simple class name, the text after the last dot.
				className = callerTrace.getClassName().substring(callerTrace.getClassName().lastIndexOf('.') + 1);
				className = " " + className;

				methodTag = "." + methodName;
				strBuilderForTag.append(fileDesc).append(className).append(methodTag);
				break;
			}

		}

		String tag = strBuilderForTag.toString();
		// The tag is capped at 80 characters: the first 77 plus "...".
		if (tag.length() > 80) {
			tag = tag.substring(0, 77) + "...";
		}

		return tag;
	}

	// The names the SDK's files call, each on one of the methods above.
	public static void info(String text) {

		logInfo(text);
	}

	public static void debug(String text) {

		logDebug(text);
	}

	public static void d(String text) {

		logDebug(text);
	}

	public static void c(String text) {

		logDebug(text);
	}

	public static void warn(String text) {

		logError(text);
	}

	public static void error(String text) {

		logError(text);
	}

	public static void e(String text) {

		logError(text);
	}

	public static void error(String text, Throwable throwable) {

		logException(text, throwable);
	}

	public static void exception(String text, Throwable throwable) {

		logException(text, throwable);
	}

	public static void trace(String text) {

		logRaw(text);
	}

	public static void log(String text) {

		logInfo(text);
	}

	public static void log(String tagName, String text) {

		logTagged(tagName, text);
	}

	public static void debugWithTag(String tagName, String text) {

		logTagged(tagName, text);
	}

	/**
	 * This tagged overload is gated by isLoggingEnabled, while the tagged logError below is not.
	 */
	public static void logDebug(String tagName, String text) {

		logTagged(tagName, text);
	}

	public static void logError(String tagName, String text) {

		logAlways(tagName, text);
	}

	public static void init(Context context) {

		loadDebugFlag(context);
	}

}
