// Stand-in for the AMap map SDK: makes marker icons from a Bitmap or a drawable resource (read through
// the Context the MapView leaves here).
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptorFactory {
    private static Context context;

    /** Called by MapView. */
    public static void setContext(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromResource(int resId) {
        if (context == null) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new BitmapDescriptor(((BitmapDrawable) drawable).getBitmap());
        }
        // A shape without a size is drawn 48 px square.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }
}
