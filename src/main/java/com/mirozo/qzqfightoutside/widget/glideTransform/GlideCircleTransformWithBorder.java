/*
 * Draws a source bitmap into a square, round bitmap taken from Glide's pool. A BitmapShader fills
 * the inner circle with the scaled source, and a plain circle in the border colour drawn beneath
 * it shows as the ring. equals, hashCode and updateDiskCacheKey all use the same three fields, so
 * Glide's memory and disk caches keep results with different settings apart.
 */
package com.mirozo.qzqfightoutside.widget.glideTransform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation giving a round picture of size x size px: the middle square of the source
 * is scaled into a circle, with a ring of borderColor and borderWidth px around it.
 */
public class GlideCircleTransformWithBorder extends BitmapTransformation {
    /**
     * The class name goes into both hashCode and the disk cache key, which keeps this transform's
     * results apart from other transforms.
     */
    private static final String ID = "com.mirozo.qzqfightoutside.widget.glideTransform.GlideCircleTransformWithBorder";

    private int borderWidth;
    private int borderColor;
    private int size;

    public GlideCircleTransformWithBorder(Context context, int borderWidth, int borderColor, int size) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.size = size;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A size of 0 or less falls back to the target's shorter side; for example 300 x 200 gives
        // 200.
        int side = size > 0 ? size : Math.min(outWidth, outHeight);
        Bitmap result = pool.get(side, side, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);

        float radius = side / 2f;
        // With side 200 and borderWidth 4, radius is 100 and the picture circle's radius is 96.
        float innerRadius = radius - borderWidth;
        // Scale the source so its shorter side fills the inner circle, centred.
        int srcSide = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // For a 400 x 600 source, srcSide is 400 and scale is 192 / 400 = 0.48.
        float scale = (innerRadius * 2) / srcSide;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // This centres the scaled source on the circle: x = 100 - 400 * 0.48 / 2 = 4 and y = 100 -
        // 600 * 0.48 / 2 = -44, so the middle of the taller side is the part shown.
        matrix.postTranslate(radius - toTransform.getWidth() * scale / 2f, radius - toTransform.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The full-size circle in the border colour is drawn first; the smaller picture circle on
        // top leaves a ring borderWidth wide.
        if (borderWidth > 0) {
            paint.setColor(borderColor);
            canvas.drawCircle(radius, radius, radius, paint);
        }
        paint.setShader(shader);
        // The same paint now carries the shader, so the fill colour is ignored and the source
        // pixels are drawn.
        canvas.drawCircle(radius, radius, innerRadius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideCircleTransformWithBorder)) {
            return false;
        }
        GlideCircleTransformWithBorder other = (GlideCircleTransformWithBorder) o;
        // Two transforms are equal when all three settings match, which is what Glide's cache
        // lookups rely on.
        return other.borderWidth == borderWidth && other.borderColor == borderColor && other.size == size;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + 31 * (borderWidth + 31 * (borderColor + 31 * size));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // Twelve bytes hold the three int settings in a fixed order, so two transforms produce the
        // same key only when all three values match.
        messageDigest.update(ByteBuffer.allocate(12).putInt(borderWidth).putInt(borderColor).putInt(size).array());
    }
}
