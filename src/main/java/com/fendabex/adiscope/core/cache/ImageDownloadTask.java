/*
 * Downloads an image, stores the bytes in the shared cache and sets the decoded bitmap on the view
 * with no staleness check, so if several tasks target one view, the last to finish wins.
 */
package com.fendabex.adiscope.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;

public class ImageDownloadTask extends FileDownloadTask {
    ImageView imageView;

    public ImageDownloadTask(ImageView imageView, String url) {
        super(url);
        this.imageView = imageView;
    }

    @Override
    protected void onPostExecute(byte[] data) {
        super.onPostExecute(data);

        // Cached even if decoding below fails, so a later loadImage call finds the bytes.
        if (data != null) {
            AdvancedOfferwallActivity.imageCache.putImage(url, data);
        }

        if (data != null) {
            try {
                // Decode or view errors are swallowed, leaving the view's current image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                imageView.setImageBitmap(bitmap);
                // Invalidating the parent makes the container redraw with the new bitmap.
                if (imageView.getParent() != null && imageView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) imageView.getParent()).invalidate();
                }
            } catch (Throwable t) {
            }
        }
    }
}
