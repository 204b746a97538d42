/*
 * Acts as the JavaScript bridge for the customer-center page. The page calls openMediaChooser with
 * JSON options. The chosen file is checked against the allowed extensions and size limits, read as
 * Base64, and pushed back in ordered chunks through the page function receiveImagePackets.
 * Problems are reported with alert() calls. A flag blocks a second chooser while one is still
 * pending. It is cleared when the chooser callback completes or when setting up the chooser
 * throws.
 */
package com.brareno.customercenter.internal;

import android.app.Activity;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.model.FileInfo;
import com.brareno.base.util.PPFileUtil;
import com.brareno.base.util.PPWebViewUtil;
import com.brareno.member.util.PPMediaUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPWebViewInterface {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPWebViewInterface.class);
    /**
     * The argument must already be a quoted JavaScript literal, which is why every use passes
     * through JSONObject.quote.
     */
    private static final String ACTION_ALERT = "alert(%s);";

    /**
     * Set to true from the moment a chooser is opened until onComplete or an exception resets it.
     * Calls made while it is true return without any feedback to the page.
     */
    private boolean uploadButtonDisableForCustomCenter = false;

    private final Activity activity;
    private final WebView webView;

    public PPWebViewInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    
    /**
     * Only methods with this annotation are callable from page script. Info is a JSON object.
     * Missing sizes default to 0 and 3145728 bytes (3 × 1024 × 1024), and missing messages use the
     * built-in Korean texts.
     */
    @JavascriptInterface()
    public void openMediaChooser(final String Info) {
        logger.d("openMediaChooser(%s)", Info);

        try {
            if (uploadButtonDisableForCustomCenter) {
                return;
            } else {
                uploadButtonDisableForCustomCenter = true;



                // Malformed JSON throws here, and the outer catch clears the flag and shows the
                // generic alert.
                JSONObject info = new JSONObject(Info);
                // If fileSupportExts is absent, this is null and checkCorrectExtension rejects
                // every file.
                JSONArray fileSupportExts = info.optJSONArray("fileSupportExts");
                long minFileSize = info.optLong("minFileSize", 0L);
                long maxFileSize = info.optLong("maxFileSize", 3145728L);
                String msgFileNull = info.optString("msgFileNull", "파일 선택에 실패하였습니다.");
                String msgFileSupportExts = info.optString("msgFileSupportExts", "업로드 할 수 없는 파일 형식입니다.");
                String msgMinFileSize = info.optString("msgMinFileSize", "업로드 할 수 없는 파일입니다.(0MB)");
                String msgMaxFileSize = info.optString("msgMaxFileSize", "파일의 용량이 3MB를 초과하였습니다.");
                                
                PPMediaUtil.openMediaChooser(activity, new PPCallback<Object>() {

                    @Override
                    public void onSuccess(Object mediaUri) {
                        try {
                            // A null or empty result from the chooser counts as no file and shows
                            // msgFileNull.
                            if (mediaUri == null || TextUtils.isEmpty(mediaUri.toString())) {
                                PPWebViewUtil.callJavascript(webView, String.format(ACTION_ALERT, JSONObject.quote(msgFileNull)));
                            } else {
                                Uri imgUri = Uri.parse(mediaUri.toString());
                                FileInfo fileInfo = PPMediaUtil.getMediaFileInfoFromUri(activity, imgUri);

                                String fileExt = PPFileUtil.getFileExt(fileInfo.getFilename());
                                logger.d("openMediaChooser file extension:%s", fileExt);

                                // only extensions listed in fileSupportExts can be uploaded
                                if (!checkCorrectExtension(fileSupportExts, fileExt)) {
                                    PPWebViewUtil.callJavascript(webView, String.format(ACTION_ALERT, JSONObject.quote(msgFileSupportExts)));
                                    return;
                                }

                                // file size must be above minFileSize and not above maxFileSize
                                logger.d("openMediaChooser file size:%d", fileInfo.getSize());
                                // The lower bound is exclusive and the upper bound inclusive. With
                                // the defaults, a 0-byte file is rejected and a file of exactly
                                // 3145728 bytes is accepted.
                                if (fileInfo.getSize() <= minFileSize) {
                                    PPWebViewUtil.callJavascript(webView, String.format(ACTION_ALERT, JSONObject.quote(msgMinFileSize)));
                                } else if (fileInfo.getSize() > maxFileSize) {
                                    PPWebViewUtil.callJavascript(webView, String.format(ACTION_ALERT, JSONObject.quote(msgMaxFileSize)));
                                } else {
                                    // Try-with-resources closes the descriptor after the Base64
                                    // text has been built. A null descriptor shows the generic
                                    // alert instead.
                                    try (ParcelFileDescriptor pdf = activity.getContentResolver().openFileDescriptor(imgUri, "r")) {
                                        if (pdf != null) {
                                            String base64 = PPFileUtil.fileToStringAsBase64(pdf.getFileDescriptor());

                                            // send the Base64 data to the page in packets of 1,000,000 characters
                                            sendBase64Packet(fileInfo.getFilename(), 1_000_000, base64);
                                        } else {
                                            PPWebViewUtil.callJavascript(webView, "alert('일시적 오류입니다. 잠시 후 다시 접속해주세요.');");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while reading file info, checking the extension or
                            // encoding shows the generic alert. The flag is left for onComplete to
                            // clear.
                            logger.d("openMediaChooser onSuccess error:%s", e);
                            PPWebViewUtil.callJavascript(webView, "alert('일시적 오류입니다. 잠시 후 다시 접속해주세요.');");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Clearing the flag here is what allows the page to open the chooser
                        // again.
                        uploadButtonDisableForCustomCenter = false;
                    }
                });
            }
        } catch (Exception e) {
            logger.d("openMediaChooser error:%s", e);
            // Clears the flag so that a failure while parsing options or opening the chooser does
            // not leave later calls blocked.
            uploadButtonDisableForCustomCenter = false;

            PPWebViewUtil.callJavascript(webView, "alert('일시적 오류입니다. 잠시 후 다시 접속해주세요');");
        }
    }

    /**
     * Compares case-insensitively against each listed extension, so "JPG" matches "jpg". A null
     * list always fails.
     */
    private boolean checkCorrectExtension(JSONArray supportsExt, String checkingExt) throws JSONException {
        if(supportsExt == null) {
            return false;
        } else {
            for (int i = 0; i < supportsExt.length(); i++) {
                if (supportsExt.getString(i).equalsIgnoreCase(checkingExt)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Cuts the string into pieces of at most splitLength characters. For example, 2,500,000
     * characters with a length of 1,000,000 gives pieces of 1,000,000, 1,000,000 and 500,000. An
     * empty string gives an empty list.
     */
    private List<String> divideBase64ByLength(String base64, int splitLength) {
        List<String> result = new ArrayList<>();

        for (int i = 0; i < base64.length(); i += splitLength) {
            result.add(base64.substring(i, Math.min(i + splitLength, base64.length())));
        }

        return result;
    }

    /**
     * Sends one receiveImagePackets(fileName, count, index, chunk) call per piece, in order, with
     * a zero-based index. The page must join the pieces by index once count is reached. Locale.US
     * keeps the %d numbers in ASCII digits. An empty Base64 string sends no calls at all.
     */
    private void sendBase64Packet(String fileName, int packetSize, String base64Data) {
        List<String> packets = divideBase64ByLength(base64Data, packetSize);
        int packetCount = packets.size();

        // The default locale is used here only for the log line; the page calls below use
        // Locale.US.
        logger.d(String.format(Locale.getDefault(), "sendBase64Packet(fileName:%s, packetSize:%d, packetCount:%d)",
                fileName, packetSize, packetCount));

        for (int i = 0; i < packetCount; i++) {
            PPWebViewUtil.callJavascript(webView, String.format(Locale.US, "receiveImagePackets(%s,%d,%d,%s);",
                    JSONObject.quote(fileName), packetCount, i, JSONObject.quote(packets.get(i))));
        }
    }
}
