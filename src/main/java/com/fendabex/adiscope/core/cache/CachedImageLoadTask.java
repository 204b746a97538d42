/*
 * Downloads an image for an ImageView and shows it only if the request is still current. The
 * generation in ImageRequestInfo is captured when the task is built and compared again on
 * completion, and the view's tag must still equal this url. The downloaded bytes go into the
 * shared cache either way.
 */
package com.fendabex.adiscope.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendabex.adiscope.core.view.ImageRequestInfo;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;

public class CachedImageLoadTask extends FileDownloadTask {
    ImageView imageView;
    ImageRequestInfo requestInfo;
    int loadId;

    public CachedImageLoadTask(ImageView imageView, String url, ImageRequestInfo info) {
        super(url);
        this.imageView = imageView;
        requestInfo = info;
        // Snapshot of the generation at creation; any change to info.generation after this point
        // marks this task's result as stale.
        loadId = info.generation;
    }

    @Override
    protected void onPostExecute(byte[] data) {
        super.onPostExecute(data);

        if (data != null) {
            // Caching happens before the staleness check, so a later request for the same url is
            // served from memory even when this result is dropped.
            AdvancedOfferwallActivity.imageCache.putImage(url, data);
        }

        // a newer request has been issued since this task started; drop the result
        if (loadId != requestInfo.generation) {
            return;
        }

        if (data != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // The tag is set to the url by OfferwallUtils.loadImage; a view rebound to a
                // different url since then does not receive this bitmap.
                if (((String) imageView.getTag()).equals(url)) {
                    imageView.setImageBitmap(bitmap);
                    if (imageView.getParent() != null && imageView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) imageView.getParent()).invalidate();
                    }
                }
            } catch (Throwable t) {
            }
        }
    }
}
