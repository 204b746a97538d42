/*
 * Parses a response body with Gson into the request's declared type and unwraps it. An AlPay
 * result or a JsonResult gives its value only when its code equals the API_OK code, and any other
 * code throws. Any other parsed object, including null, is returned unchanged.
 */
package com.brareno.purchase.request;

import com.brareno.base.manager.PPGsonManager;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.alpay.model.PPAlPayResult;

import java.lang.reflect.Type;

public class PPRequestExternal<T> extends PPRequest<T>
{
	public PPRequestExternal(HttpScheme scheme, HttpMethod method, String path, Type type)
	{
		super(scheme, method, path, type, false);
	}

	@Override
	public T handleResponse(String response)
	{
		Object object = PPGsonManager.getInstance().fromJson(response, getType());
		if (object instanceof PPAlPayResult)
		{
			PPAlPayResult alpayResult = (PPAlPayResult) object;
			// A null code also counts as failure; the exception carries the code and an empty
			// message.
			if (alpayResult.getCode() == null || !alpayResult.getCode().equals(ErrorCode.API_OK.code))
			{
				throw new PPApiException(alpayResult.getCode(), "");
			}
			return (T) alpayResult.getValue();
		}
		else if (object instanceof JsonResult)
		{
			final JsonResult<T> jsonResult = (JsonResult<T>) object;
			// The raw body is stored on the result before the code check, so it is kept on both
			// the success path and the error path.
			jsonResult.setRespBody(response);
			if (jsonResult.getResultCode() == null || !jsonResult.getResultCode().equals(ErrorCode.API_OK.code))
			{
				throw handleResponseError(jsonResult);
			}
			return jsonResult.getValue();
		}
		else
		{
			return (T) object;
		}
	}
}
