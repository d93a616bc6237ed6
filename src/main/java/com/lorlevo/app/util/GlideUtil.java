/*
 * Every public method first asks manager for a Glide RequestManager and returns silently when it
 * gets none, so a null context loads nothing. It then builds the request for a URL or resource id.
 * circle adds the circular crop and turns off the fade, the placeholder calls set what shows while
 * loading and on error, and into binds the request to the view. loadWithCallback asks for a Bitmap
 * instead of a drawable, so intoWithCallback can show it and hand the same bitmap on.
 * CircleTransform does the cropping for every round variant and reports one fixed cache id.
 */
package com.lorlevo.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Image loading through Glide 3. load shows the picture as it is, load_c and load_head crop it to
 * a circle (avatars), loadWithCallback also hands the loaded bitmap to a listener. A resource id
 * given as placeholder is shown while loading and when the URL is empty or fails.
 */
public class GlideUtil {

    public interface ImageLoadingListener {
        void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage);
    }

    public static void load(Context context, String url, ImageView view) {
        RequestManager m = manager(context);
        if (m != null) m.load(url).into(view);
    }

    public static void load(Context context, String url, ImageView view, int placeholder) {
        RequestManager m = manager(context);
        if (m != null) m.load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void load(Context context, int resId, ImageView view) {
        RequestManager m = manager(context);
        if (m != null) m.load(resId).into(view);
    }

    public static void load_c(Context context, String url, ImageView view) {
        RequestManager m = manager(context);
        if (m != null) circle(context, m.load(url)).into(view);
    }

    public static void load_c(Context context, String url, ImageView view, int placeholder) {
        RequestManager m = manager(context);
        if (m != null) circle(context, m.load(url)).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void load_c(Context context, int resId, ImageView view) {
        RequestManager m = manager(context);
        if (m != null) circle(context, m.load(resId)).into(view);
    }

    /** refresh: bypasses the caches, for a picture just replaced under the same URL. */
    public static void load_c(Context context, String url, ImageView view, boolean refresh) {
        RequestManager m = manager(context);
        if (m == null) return;
        DrawableRequestBuilder<String> b = circle(context, m.load(url));
        // skipMemoryCache alone would still read the disk cache, so both caches are turned off,
        // and the new result is not written to disk either.
        if (refresh) b = b.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        b.into(view);
    }

    /** A round head that keeps the view's current picture while loading and on failure. */
    public static void load_head(Context context, String url, ImageView view) {
        RequestManager m = manager(context);
        // getDrawable is read once, when the request is built, so the picture shown now becomes
        // both the placeholder and the error image; if the view is empty, both are null.
        if (m != null) circle(context, m.load(url)).placeholder(view.getDrawable()).error(view.getDrawable()).into(view);
    }

    public static void loadWithCallback(Context context, String url, ImageView view, ImageLoadingListener listener) {
        RequestManager m = manager(context);
        // asBitmap switches to a BitmapRequestBuilder, which intoWithCallback needs in order to
        // receive a Bitmap rather than a drawable.
        if (m != null) intoWithCallback(m.load(url).asBitmap(), url, view, listener);
    }

    public static void loadWithCallback(Context context, String url, ImageView view, int placeholder,
                                        ImageLoadingListener listener) {
        RequestManager m = manager(context);
        if (m != null) intoWithCallback(m.load(url).asBitmap().placeholder(placeholder).error(placeholder), url, view, listener);
    }

    private static void intoWithCallback(BitmapRequestBuilder<String, Bitmap> builder, final String url,
                                         final ImageView view, final ImageLoadingListener listener) {
        builder.into(new BitmapImageViewTarget(view) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                // The super call puts the bitmap into the view first, so the listener finds the
                // view already showing it; the listener is not called when the load fails.
                super.onResourceReady(resource, animation);
                if (listener != null) listener.onLoadingComplete(url, view, resource);
            }
        });
    }

    private static <T> DrawableRequestBuilder<T> circle(Context context, DrawableRequestBuilder<T> b) {
        // dontAnimate shows the round result at once, with no fade.
        return b.bitmapTransform(new CircleTransform(context)).dontAnimate();
    }

    /** Glide refuses destroyed activities: their loads go through the application instead. */
    private static RequestManager manager(Context context) {
        if (context == null) return null;
        // A finishing activity counts too, so a load started while the activity closes runs on the
        // application context and is not tied to that activity.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            context = context.getApplicationContext();
        }
        return Glide.with(context);
    }

    private static class CircleTransform extends BitmapTransformation {
        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The output is the largest centred square of the source, whatever outWidth and
            // outHeight ask for: a 400 x 300 source gives size 300.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix shift = new android.graphics.Matrix();
            // The shader is shifted so the square's centre lines up with the source's centre: for
            // 400 x 300 the shift is (-50, 0), so columns 50 to 349 are drawn.
            shift.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(shift);
            paint.setShader(shader);
            // A circle of radius size / 2 around the square's centre, (150, 150) for size 300, is
            // filled with the shifted source and anti-aliased at its edge.
            new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in the cache key of transformed results, so every circle crop of
            // the same source and size shares one cached entry.
            return "GlideUtil.circle";
        }
    }
}
