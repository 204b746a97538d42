/*
 * Sends one HTTP request, described by requestInfo, to nrest's base URL over HttpURLConnection and
 * returns the result as a Response. execute runs it on the caller's thread. executeAsync runs it
 * on the coroutine scope and hands the result or exception to a callback on mainDispatcher.
 * sendRequest builds the connection, then applies headers and an interceptor, writes an optional
 * plain or multipart POST body, reads the body and error body, and converts the body.
 * writeMultipartData and parseUrlEncodedBody turn the URL-encoded body and the part list into the
 * multipart stream. Each call opens and disconnects its own connection.
 */
package com.fendabex.adiscope.util.nrest

import android.text.TextUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A [NRest]을 이용해 실제로 네트워크 작업을 실행하고 결과를 반환합니다.
 */
class Executor<T> @JvmOverloads constructor(
    private val nrest: NRest,
    private val requestInfo: RequestInfo,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) {
    /**
     * 콜백 방식 비동기 요청
     * @param callback 응답 콜백
     */
    fun executeAsync(callback: Callback<T>) {
        // By default this runs on Dispatchers.IO under a SupervisorJob, so one failed request does
        // not cancel other requests launched on the same scope.
        scope.launch {
            try {
                val resp = sendRequest<T>()
                // Non-2xx status codes still arrive here, because sendRequest does not throw on
                // the status code.
                withContext(mainDispatcher) {
                    callback.onResponse(this@Executor, resp)
                }
            } catch (t: Exception) {
                // An exception thrown inside onResponse is also caught here, so onFailure can
                // follow onResponse for the same request.
                withContext(mainDispatcher) {
                    callback.onFailure(this@Executor, t)
                }
            }
        }
    }

    /**
     * 네트워크 요청 수행(동기)
     * @return HTTP 응답 결과 객체
     */
    @Throws(IOException::class)
    fun execute(): Response<T> {
        // Blocks the calling thread for the whole exchange, because there is no dispatcher switch.
        return sendRequest()
    }

    /**
     * This type parameter T shadows the class's T, so every cast to T below is unchecked.
     */
    @Throws(IOException::class)
    private fun <T> sendRequest(): Response<T> {
        // Plain concatenation with no separator added, so the path must supply its own leading
        // slash and query string.
        val urlString = nrest.baseUrl + requestInfo.path
        val url = URL(urlString)
        val urlConnection = url.openConnection() as HttpURLConnection
        // 20 000 ms applies to the connect phase and to each read separately.
        urlConnection.connectTimeout = CONNECTION_TIMEOUT
        urlConnection.readTimeout = CONNECTION_TIMEOUT
        urlConnection.requestMethod = requestInfo.method
        nrest.logd("[Request] --> " + urlConnection.requestMethod + " " + urlConnection.url)
        run {
            // defaultHeader must be non-null. It is applied first so that per-request headers with
            // the same key replace it, since setRequestProperty overwrites.
            val nrestDefaultHeaderEntrySet: Set<Map.Entry<String, String?>> = nrest.defaultHeader!!.entries
            for ((key, value) in nrestDefaultHeaderEntrySet) {
                urlConnection.setRequestProperty(key, value)
            }
        }
        // requestInfo.header must also be non-null, or this throws.
        for ((key, value) in requestInfo.header!!) {
            urlConnection.setRequestProperty(key, value)
        }
        // For URLs containing "rv-complete", only rouletteConnectionInterceptor runs, and it must
        // be non-null. Interceptors run after the headers are set, so they can change them before
        // the body is written.
        if (urlConnection.url.toString().contains("rv-complete")) {
            nrest.rouletteConnectionInterceptor!!.intercept(urlConnection)
        } else if (nrest.connectionInterceptor != null) {
            nrest.connectionInterceptor!!.intercept(urlConnection)
        }
        // requestProperties can only be read before the connection opens, so this logging must
        // stay ahead of the body write.
        if (nrest.isShowDebugLog) {
            val propertiesEntrySet = urlConnection.requestProperties.entries
            for ((key, value) in propertiesEntrySet) {
                nrest.logd("[Request header] $key: $value")
            }
            if (urlConnection.requestMethod == POST && !TextUtils.isEmpty(requestInfo.body)) {
                nrest.logd("[Request body] " + requestInfo.body)
            }
        }
        val requestTime: Long
        val responseCode: Int
        val body: String
        try {
            // A body is sent only for POST with a non-empty body or the multipart flag set; other
            // methods never write one.
            if (urlConnection.requestMethod == POST && (!TextUtils.isEmpty(requestInfo.body) || requestInfo.isMultipart)) {
                urlConnection.doOutput = true
                urlConnection.outputStream.use { outputStream ->
                    if (requestInfo.isMultipart) {
                        // multipart 데이터 처리
                        writeMultipartData(outputStream, requestInfo)
                    } else {
                        // 일반 텍스트 데이터 처리
                        if (!requestInfo.body.isNullOrEmpty()) {
                            outputStream.write(requestInfo.body!!.toByteArray(Charset.forName("UTF-8")))
                        }
                    }
                    outputStream.flush()
                }
            }
            nrest.logd("[Request] --> END " + requestInfo.method)
            // Taken after the upload, so the logged duration covers waiting for and reading the
            // response, not sending the body.
            requestTime = System.currentTimeMillis()
            responseCode = urlConnection.responseCode
            // For 4xx and 5xx, getSafeBody returns an empty string, and the text is found in
            // errorBody instead.
            body = getSafeBody(urlConnection)
        } catch (e: Throwable) {
            // The connection is released before rethrowing, so failures do not leak sockets.
            urlConnection.disconnect()
            throw e
        }
        // For 2xx responses errorStream is usually null, so this yields an empty string.
        val errorBody = getSafeErrorBody(urlConnection)
        val contentType = urlConnection.contentType
        val contentLength = urlConnection.contentLength
        urlConnection.disconnect()
        val responseTime = System.currentTimeMillis()
        if (nrest.isShowDebugLog) {
            nrest.logd(
                "[Response] <-- " + responseCode
                    + " " + urlConnection.getURL()
                    + " (" + (responseTime - requestTime) + "ms"
                    + ")"
            )
            nrest.logd("[Response] Content-Type: $contentType")
            nrest.logd("[Response] responseMessage: " + urlConnection.responseMessage)
            nrest.logd("[Response] contentLength: $contentLength")
            nrest.logd("[Response body] $body")
            nrest.logd("[Response errorBody] $errorBody")
            nrest.logd("[Response] <-- END")
        }

        // Void 타입으로 받는 케이스가 있어서 해당 경우 체크하여 converter 호출하기 전에 응답 생성하여 리턴
        val responseAsClass = requestInfo.responseType as Class<*>
        val cls: Class<*> = responseAsClass
        // Void responses skip the converter entirely and carry a null value.
        if (cls.name == "java.lang.Void") {
            return Response.create<T>(
                responseCode, null as T, body, errorBody, contentType, contentLength
            )
        }

        // The converter runs only for 200..299 and only when one is set. For example, a 404 gives
        // a null value with the server text kept in errorBody.
        return Response.create<T>(
            responseCode,
            if (nrest.bodyConverter != null && responseCode in 200..299) nrest.bodyConverter!!.convert(
                cls,
                body
            ) as T else null,
            body,
            errorBody,
            contentType,
            contentLength
        )
    }

    /**
     * Lines are joined without their line breaks, so "a\nb" is returned as "ab".
     */
    private fun getSafeBody(urlConnection: HttpURLConnection): String {
        val sbBody = StringBuffer("")
        var `is`: InputStream? = null
        var bufferedReader: BufferedReader? = null
        try {
            `is` = urlConnection.inputStream
            bufferedReader = BufferedReader(InputStreamReader(`is`, "UTF-8"))
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                sbBody.append(line)
            }
        } catch (e: Throwable) {
            // An exception is rethrown only if the stream was obtained, meaning a read failed
            // midway. If getting inputStream fails, as it does for error statuses, the method
            // returns an empty string.
            if (`is` != null) throw e
        } finally {
            try {
                `is`?.close()
                bufferedReader?.close()
            } catch (ignore: Throwable) {
            }
        }
        return sbBody.toString()
    }

    private fun getSafeErrorBody(urlConnection: HttpURLConnection): String {
        val sbBody = StringBuffer("")
        var es: InputStream? = null
        var bufferedReader: BufferedReader? = null
        try {
            // When errorStream is null, the reader constructor throws, which is swallowed, giving
            // an empty string.
            es = urlConnection.errorStream
            bufferedReader = BufferedReader(InputStreamReader(es, "UTF-8"))
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                sbBody.append(line)
            }
        } catch (e: Throwable) {
            // ignore
        } finally {
            try {
                es?.close()
                bufferedReader?.close()
            } catch (ignore: Throwable) {
            }
        }
        return sbBody.toString()
    }

    /**
     * multipart 데이터를 outputStream에 작성합니다.
     *
     * 다음 두 가지 형태의 데이터를 모두 처리할 수 있습니다:
     * 1. body 필드에 URL-encoded 형태로 전달 (예: "key1=value1&key2=value2")
     * 2. multipartPartsList로 전달
     *
     * URL-encoded 형태의 데이터는 자동으로 파싱되어 multipart 형식으로 변환됩니다.
     */
    @Throws(IOException::class)
    private fun writeMultipartData(outputStream: OutputStream, requestInfo: RequestInfo) {
        // Under the multipart format, this must equal the boundary parameter in the request's
        // Content-Type header, which this method does not set.
        val boundary = requestInfo.boundary
        nrest.logd("[Request Multipart] Parts count: " + requestInfo.multipartPartsList.size)

        // body 필드에 URL-encoded 형태로 전달된 텍스트 데이터 처리
        if (!requestInfo.body.isNullOrEmpty()) {
            // Fields from the body are written before the part list, so they appear first on the
            // wire.
            val bodyParams = parseUrlEncodedBody(requestInfo.body!!)
            nrest.logd("[Request Multipart] Parsed ${bodyParams.size} field parameters from body")

            // For example, "a=1&b=x%20y" becomes two parts: a with value "1" and b with value "x
            // y".
            for ((name, value) in bodyParams) {
                // multipart 필드 시작
                val boundaryLine = "--$boundary\r\n"
                outputStream.write(boundaryLine.toByteArray(Charsets.UTF_8))
                nrest.logd("[Request Multipart] $boundaryLine")

                // Content-Disposition 헤더 작성
                val contentDisposition = "Content-Disposition: form-data; name=\"$name\"\r\n\r\n"
                outputStream.write(contentDisposition.toByteArray(Charsets.UTF_8))

                // 텍스트 값 작성 (인코딩 없이)
                outputStream.write(value.toByteArray(Charsets.UTF_8))
                // The CRLF ends the part's content before the next boundary line.
                outputStream.write("\r\n".toByteArray(Charsets.UTF_8))
                nrest.logd("[Request Multipart] $contentDisposition")
                nrest.logd("[Request Multipart] $name=$value")
            }
        }

        // multipartPartsList에 전달된 파일 및 텍스트 파트 처리
        for (part in requestInfo.multipartPartsList) {
            // multipart 필드 시작
            val boundaryLine2 = "--$boundary\r\n"
            outputStream.write(boundaryLine2.toByteArray(Charsets.UTF_8))
            nrest.logd("[Request Multipart] $boundaryLine2")

            // 파트 정보 추출
            val partName = part.name
            val partValue = part.value
            val partFilename = part.filename
            val partContentType = part.contentType

            // Only a ByteArray value is treated as a file. Its filename defaults to "file" and its
            // type to application/octet-stream.
            if (partValue is ByteArray) {
                // 파일 데이터인 경우
                val filename = if (part.hasFilename()) partFilename else "file"
                val contentType = if (part.hasContentType()) partContentType else "application/octet-stream"

                // Content-Disposition 헤더 작성
                val contentDisposition = "Content-Disposition: form-data; name=\"$partName\"; filename=\"$filename\"\r\n"
                val contentTypeHeader = "Content-Type: $contentType\r\n\r\n"
                outputStream.write(contentDisposition.toByteArray(Charsets.UTF_8))
                outputStream.write(contentTypeHeader.toByteArray(Charsets.UTF_8))

                // 바이너리 데이터 작성 (인코딩 없이)
                outputStream.write(partValue as ByteArray)
                outputStream.write("\r\n".toByteArray(Charsets.UTF_8))
                nrest.logd("[Request Multipart] $contentDisposition$contentTypeHeader")
                nrest.logd("[Request Multipart] Written ${(partValue as ByteArray).size} bytes of binary data")
            } else {
                // 텍스트 데이터인 경우
                val strValue = partValue.toString()
                nrest.logd("[Request Multipart] Text data - value: $strValue")

                // Text parts carry no Content-Type header, only the disposition and the value.
                val contentDisposition = "Content-Disposition: form-data; name=\"$partName\"\r\n\r\n"
                outputStream.write(contentDisposition.toByteArray(Charsets.UTF_8))
                outputStream.write(strValue.toByteArray(Charsets.UTF_8))
                outputStream.write("\r\n".toByteArray(Charsets.UTF_8))
                nrest.logd("[Request Multipart] $contentDisposition")
                nrest.logd("[Request Multipart] Written text data: $strValue")
            }
        }

        // 멀티파트 종료
        val closingBoundary = "--$boundary--\r\n"
        // The trailing "--" after the boundary marks the end of the multipart body.
        outputStream.write(closingBoundary.toByteArray(Charsets.UTF_8))
        nrest.logd("[Request Multipart] $closingBoundary")
        nrest.logd("[Request Multipart] Multipart data write completed")
    }

    /**
     * URL-encoded body를 파싱하여 Map으로 변환합니다.
     *
     * @param body URL-encoded 형태의 문자열 (예: "key1=value1&key2=value2")
     * @return 파라미터 이름과 값을 담은 Map
     */
    private fun parseUrlEncodedBody(body: String): MutableMap<String, String> {
        // LinkedHashMap keeps the order of the fields. For a repeated key, the last value wins but
        // the key keeps the position where it first appeared.
        val params: MutableMap<String, String> = LinkedHashMap()
        try {
            val pairs: Array<String?> =
                body.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray<String?>()
            for (pair in pairs) {
                // Empty pieces from input such as "a=1&&b=2" are skipped.
                if (pair!!.isEmpty()) continue

                // With limit 2, "k=a=b" gives key k and value "a=b". A piece with no "=" is
                // dropped.
                val keyValue = pair.split("=".toRegex(), limit = 2).toTypedArray<String?>()

                if (keyValue.size == 2) {
                    // URL 디코딩하여 원본 값 복원
                    val decodedKey = URLDecoder.decode(keyValue[0], "UTF-8")
                    val decodedValue = URLDecoder.decode(keyValue[1], "UTF-8")

                    params[decodedKey] = decodedValue
                }
            }
        } catch (e: Exception) {
            // A decoding error, such as a malformed percent escape, stops parsing, and the fields
            // parsed before it are still returned.
            nrest.loge("[Request Multipart] Error parsing URL-encoded body: ${e.message}")
        }
        return params
    }

    companion object {
        private const val POST: String = "POST"
        /**
         * Value in milliseconds (20 seconds), used for both the connect timeout and the read
         * timeout.
         */
        private const val CONNECTION_TIMEOUT: Int = 20 * 1000
    }
}
