package com.brareno.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brareno.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.ExecutionException;

/**
 * Image loading for the SDK's screens and notifications, on Glide.
 */
public final class PPImageUtil {

    /**
     * Told when a displayed image has loaded or failed.
     */
    public interface ImageLoadingListener {
        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

        void onLoadingFailed(String imageUri, View view, Exception e);
    }

    private PPImageUtil() {
    }

    /**
     * A banner image; the listener hears when it has loaded or failed.
     */
    public static void displayImageBanner(final String url, final ImageView imageView, @Nullable final ImageLoadingListener listener) {
        Glide.with(imageView).asBitmap().load(url).listener(listenerFor(url, imageView, listener)).into(imageView);
    }

    /** Passes Glide's outcome on to the listener, if any. */
    private static RequestListener<Bitmap> listenerFor(final String url, final ImageView imageView, @Nullable final ImageLoadingListener listener) {
        return new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadingFailed(url, imageView, e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadingComplete(url, imageView, resource);
                }
                return false;
            }
        };
    }

    /**
     * An image loaded fresh each time (e.g. a captcha).
     */
    public static void displayImageNoCache(String url, ImageView imageView) {
        Glide.with(imageView).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    /**
     * A user's profile image, round, with the default user icon until it loads or when it fails.
     */
    public static void displayImageUser(final String url, final ImageView imageView, @Nullable final ImageLoadingListener listener) {
        Glide.with(imageView).asBitmap().load(url).circleCrop()
                .placeholder(R.drawable.pp_user_icon_default).error(R.drawable.pp_user_icon_default)
                .listener(listenerFor(url, imageView, listener)).into(imageView);
    }

    /**
     * An app's image, cropped to the view's rectangle.
     */
    public static void displayImageAppRectangle(String url, ImageView imageView) {
        Glide.with(imageView).load(url).centerCrop().into(imageView);
    }

    /**
     * Downloads the image at the url; blocks, so not on the main thread.
     */
    public static Bitmap getBitmapByUri(Context context, String url) throws InterruptedException, ExecutionException {
        return Glide.with(context.getApplicationContext()).asBitmap().load(url).submit().get();
    }

    /**
     * Sets up Universal Image Loader, once, for getBitmapByUri(String, DisplayImageOptions).
     */
    public static void initialize(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * Downloads the image at the url with Universal Image Loader's options (caching, bitmap config);
     * null when it cannot be loaded. Blocks, so not on the main thread.
     */
    public static Bitmap getBitmapByUri(String url, DisplayImageOptions options) {
        return ImageLoader.getInstance().loadImageSync(url, options);
    }

    /**
     * The drawable drawn on a square bitmap of the given size in dp.
     */
    public static Bitmap drawableToBitmapWithResize(Context context, Drawable drawable, int dp) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), size, size, true);
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }
}
