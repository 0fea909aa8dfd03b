package com.lorviria.loco.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;

/**
 * Loads an image (http, file://, content:// or drawable:// uri) with Universal Image Loader,
 * either into an ImageView or to a listener with a tag.
 */
public class LoadImage {

    public enum CROP_TYPE {
        SQUARE_CENTER
    }

    public interface MyOnImageLoadListener<T> {
        void onLoaded(Bitmap bitmap, T tag, Exception ex);
    }

    private ImageView imageView;
    private String uri;
    private ImageSize imageSize;
    private DisplayImageOptions options;
    private Object tag;

    /**
     * Must run once before show or loadImage. getDownloadedBitmapByUri checks isInited itself and
     * returns null otherwise.
     */
    public static void initialize(Context context) {
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).build());
    }

    /**
     * A resource of -1 means no drawable; the size and displayer may be null.
     */
    public LoadImage(ImageView imageView, String uri, int loadingRes, int emptyRes, int failRes,
                     boolean cacheInMemory, boolean cacheOnDisk, boolean considerExifParams,
                     CROP_TYPE cropType, ImageSize imageSize, BitmapDisplayer displayer) {
        this.imageView = imageView;
        this.uri = uri;
        this.imageSize = imageSize;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(considerExifParams);
        // -1 is the "no drawable" marker, so each of these options keeps the library's default.
        if (loadingRes != -1) builder.showImageOnLoading(loadingRes);
        if (emptyRes != -1) builder.showImageForEmptyUri(emptyRes);
        if (failRes != -1) builder.showImageOnFail(failRes);
        // As a pre-processor, SquareCenter runs before the bitmap enters the memory cache, so the
        // cached copy is already square.
        if (cropType == CROP_TYPE.SQUARE_CENTER) builder.preProcessor(new SquareCenter());
        if (displayer != null) builder.displayer(displayer);
        options = builder.build();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void show() {
        // imageSize and tag are not used here. The view decides the size.
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public void loadImage(final MyOnImageLoadListener<Object> listener) {
        // imageSize may be null, in which case the library picks the size from its configuration.
        ImageLoader.getInstance().loadImage(uri, imageSize, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // tag is read when the load finishes, not when it starts, so a setTag in between
                // changes what the listener receives.
                listener.onLoaded(loadedImage, tag, null);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The exception's message is the FailReason type name, for example "IO_ERROR",
                // with the library's cause attached.
                listener.onLoaded(null, tag, new Exception(String.valueOf(failReason.getType()), failReason.getCause()));
            }
        });
    }

    /**
     * The image that a disk-cached load of this uri stored, or null.
     */
    public static Bitmap getDownloadedBitmapByUri(String uri) {
        // Returns null instead of calling getDiskCache on an uninitialised loader.
        if (uri == null || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        File file = ImageLoader.getInstance().getDiskCache().get(uri);
        // Decodes the whole file at full size on the calling thread.
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    private static class SquareCenter implements BitmapProcessor {
        @Override
        public Bitmap process(Bitmap bitmap) {
            // For a 400 × 300 bitmap: size is 300, the x offset is (400 − 300) / 2 = 50 and the y
            // offset is 0, giving the centre 300 × 300.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        }
    }
}
