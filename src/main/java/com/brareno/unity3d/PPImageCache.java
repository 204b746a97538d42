/*
 * Loads an image by URL on a background task and returns it as JPEG bytes for Unity. getImage
 * builds loader options that switch memory and disk caching on or off together. It then starts a
 * PPTask whose callback wraps a PPUnityCallback keyed by requestKey. The task's doWork fetches the
 * bitmap, encodes it and frees it.
 */
package com.brareno.unity3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPException;
import com.brareno.base.task.PPTask;
import com.brareno.base.util.PPImageUtil;
import com.brareno.unity.callback.PPUnityCallback;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;

public class PPImageCache {

    public static AsyncTask<String, Void, byte[]> getImage(String url, boolean isNoneCache, String requestKey) {
        // Needs UnityPlayer.currentActivity to be non-null when called.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        PPImageUtil.initialize(context);
        
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(!isNoneCache)
        .cacheOnDisk(!isNoneCache)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .build();
        
        return new PPTask<String, byte[]>(new PPCallbackWrapped(new PPUnityCallback<byte[]>(requestKey))) {
            private byte[] mData;

            @Override
            protected byte[] doWork(String imageUrl) throws PPException {
                Bitmap bitmap = PPImageUtil.getBitmapByUri(imageUrl, options);
                if (bitmap == null) {
                    throw new PPException(-1, "load fail");
                }
                
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // JPEG drops the alpha channel of the ARGB_8888 bitmap, and 100 is the highest
                // quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                bitmap.recycle();
                mData = bao.toByteArray();
                return mData;
            }
            
            public byte[] getData() {
                return mData;
            }
        }.execute(url);
    }
}
