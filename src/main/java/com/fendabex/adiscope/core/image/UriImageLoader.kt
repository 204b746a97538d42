/*
 * Turns an image Uri into an ImageResult that holds a RequestFile. The MIME type is checked first,
 * then the file name is resolved, and only then is the stream decoded and re-compressed. Every
 * failure surfaces as an AdiscopeException with an ErrorCode2.
 */
package com.fendabex.adiscope.core.image

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.fendabex.adiscope.core.device.FileNameResolver
import com.fendabex.adiscope.core.device.ImageEncoder
import com.fendabex.adiscope.core.exception.AdiscopeException
import com.fendabex.adiscope.core.model2.ErrorCode2
import com.fendabex.adiscope.core.model2.ImageResult
import com.fendabex.adiscope.core.util.UriHelper
import com.fendabex.adiscope.util.nrest.RequestFile

internal class UriImageLoader(private val context: Context) : ImageLoader {

    override suspend fun load(uri: Uri): ImageResult {
        // 1. 지원 포맷 확인
        val mimeType = UriHelper.getMimeType(context, uri)
        val encoder = ImageEncoder
        // This check and the file-name check sit outside the try, so their exceptions reach the
        // caller unchanged.
        if (!encoder.isSupportedMimeType(mimeType)) {
            throw AdiscopeException(ErrorCode2.INVALID_FORMAT)
        }

        // 2. 파일명 추출
        val imageName = FileNameResolver.resolveFileName(context, uri)
        if (imageName.isEmpty()) {
            throw AdiscopeException(ErrorCode2.FILENAME_EXTRACTION_FAILED)
        }

        // 3. 로드 + 압축
        return try {
            UriHelper.openInputStream(context, uri).use { inputStream ->
                val bitmap = BitmapFactory.decodeStream(inputStream)
                // If decoding fails, the null bitmap throws an NPE here, and the generic catch
                // turns it into UNKNOWN_ERROR.
                val imageBytes = encoder.compressBitmap(bitmap!!, mimeType)
                ImageResult(requestFile = createRequestFile(imageName, mimeType, imageBytes))
            }
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is an Error and not an Exception, so it needs its own catch to be
            // reported as FILE_TOO_LARGE.
            throw AdiscopeException(ErrorCode2.FILE_TOO_LARGE, e)
        } catch (e: AdiscopeException) {
            // Rethrowing keeps the encoder's own error code, which the Exception catch below would
            // otherwise replace with UNKNOWN_ERROR.
            throw e
        } catch (e: Exception) {
            throw AdiscopeException(ErrorCode2.UNKNOWN_ERROR)
        }
    }

    fun createRequestFile(imageName: String, mimeType: String, imageBytes: ByteArray): RequestFile =
        RequestFile.from(imageBytes, imageName, mimeType)
}
