/*
 * Picasso transformation that redraws a bitmap into a new ARGB_8888 bitmap with rounded corners,
 * using the radius from DensityUtils.getCornerRadius for the stored context. It paints an
 * anti-aliased rounded rectangle as a mask, draws the source over it so only pixels inside the
 * mask remain, recycles the source and returns the copy.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class RoundTransform implements Transformation {
    public static ChangeQuickRedirect changeQuickRedirect;

    private Context context;
    public RoundTransform(Context context) {
        this.context = context;

    }

    @Override
    public final Bitmap transform(Bitmap source) {
        // When the redirect reports the call as supported, its result replaces the whole method
        // body.
        PatchProxyResult result = PatchProxy.proxy(new Object[] {source} , this, changeQuickRedirect, false, 1421, new Class[] {Bitmap.class}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        int width = source.getWidth();
        int height=source.getHeight();
        int radius= DensityUtils.getCornerRadius(context);
        Bitmap output = Bitmap.createBitmap(source.getWidth(),source.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        RectF rectF = new RectF(new Rect(0,0,width,height));
        canvas.drawRoundRect(rectF,radius,radius,paint);
        Paint paint1 = new Paint();
        // SRC_ATOP keeps the mask's alpha, so the corners outside the rounded rectangle stay
        // transparent.
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(source,0,0,paint1);
        // Picasso expects the input bitmap to be recycled when a different bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public final String key() {
        return "roundcorner";
    }

}
