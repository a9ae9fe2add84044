/*
 * Passes each display path through HttpWrapper.toServerUrl before handing it to the
 * Universal-Image-Loader singleton with one of two option sets. getBase64Str prepares a picked
 * image for upload. It decodes the content Uri twice through decode: first only for its size, then
 * at the power-of-two downsample that brings the longer side to MAX_SIDE or below. The resulting
 * bitmap is JPEG-encoded and returned as one Base64 line.
 */
package com.obroro.zhipin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obroro.zhipin.R;
import com.obroro.zhipin.http.core.HttpWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片加载（Universal-Image-Loader，App 中初始化；地址按 HttpWrapper 的服务器设置改换），以及上传用的图片 Base64 编码
 */
public class ImageLoaderManager {
    /** 上传图片的最长边（像素） */
    private static final int MAX_SIDE = 1024;

    /**
     * Shared by ad images and payment icons; caches in memory and on disk and sets no placeholder
     * image.
     */
    private static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Same caching, but the default head photo drawable is shown for an empty URI and for a failed
     * load.
     */
    private static final DisplayImageOptions PHOTO_OPTIONS = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.headphoto).showImageOnFail(R.drawable.headphoto)
            .cacheInMemory(true).cacheOnDisk(true).build();

    /** 广告图 */
    public static void setLoadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(HttpWrapper.toServerUrl(url), imageView, IMAGE_OPTIONS);
    }

    /** 头像，加载不到时显示默认头像 */
    public static void setLoadPhoto(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(HttpWrapper.toServerUrl(url), imageView, PHOTO_OPTIONS);
    }

    /** 支付方式图标 */
    public static void setLoadHeader(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(HttpWrapper.toServerUrl(url), imageView, IMAGE_OPTIONS);
    }

    /** 读取图片，缩到最长边不超过 MAX_SIDE，JPEG 压缩后 Base64 编码；读不出时返回 null */
    public static String getBase64Str(Uri uri, Context context) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
            // returns no bitmap, so its result is ignored.
            opts.inJustDecodeBounds = true;
            decode(uri, context, opts);
            opts.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. For a 4000×3000 photo, 4000 and
            // 2000 exceed 1024, and 4000/4 = 1000 does not, so the size ends at 4.
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            // The second pass must clear the flag, or it would again return only dimensions.
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = decode(uri, context, opts);
            // decodeStream returns null for data that is not a decodable image, which maps to the
            // same null as an I/O failure.
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 80 JPEG; any transparency is lost in this format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // NO_WRAP keeps the whole encoding on a single line with no line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options opts) throws IOException {
        // A missing Uri throws FileNotFoundException, an IOException caught by getBase64Str; the
        // finally closes the stream even when decoding throws.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }
}
