/*
 * Picks the message for an error dialog from the exception's type and hands the building of the
 * dialog to PPBaseError.
 */
package com.brareno.network;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.brareno.R;
import com.brareno.base.PPBaseError;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.model.PPApiServer;

public class PPNetworkError {
	private PPNetworkError() {
	}

	public static Dialog showErrorDialog(final Context context, final PPException exception) {
		return showErrorDialog(context, exception, null);
	}

	public static Dialog showErrorDialog(final Context context, final PPException exception,
			final PPCallback<?> callback) {
		// An API error that carries detail text shows that text as it is; without detail text, the
		// exception falls through to the later checks.
		if (exception instanceof PPApiException) {
			final PPApiException apiException = (PPApiException) exception;
			if (!TextUtils.isEmpty(apiException.getErrorMessageDetail())) {
				return PPBaseError.makeErrorDialog(context, apiException.getErrorMessageDetail(),
						exception, callback);
			}
		}

		if (exception instanceof PPTimeoutException || exception instanceof PPNetworkException) {
			// Off the REAL server, the exception's own message is appended in parentheses on a new
			// line after the generic network text; on REAL, only the resource string is shown.
			if (PPNetwork.getApiServer() != PPApiServer.REAL)
				return PPBaseError.makeErrorDialog(context, context.getString(R.string.pp_network_error)
						+ "\n(" + exception.getErrorMsg() + ")", exception, callback);
			else
				return PPBaseError.makeErrorDialog(context, R.string.pp_network_error, exception, callback);
		}

		// Every other case uses PPBaseError's default handling.
		return PPBaseError.showErrorDialog(context, exception, callback);
	}
}
