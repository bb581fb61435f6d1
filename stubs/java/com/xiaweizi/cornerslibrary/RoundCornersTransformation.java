// Stand-in for xiaweizi's cornerslibrary RoundCornersTransformation (not served): a Glide 3 transformation
// that rounds all corners, or the top two, of the loaded bitmap by the property's radius in pixels.
package com.xiaweizi.cornerslibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundCornersTransformation extends BitmapTransformation {
    private final CornersProperty property;

    public RoundCornersTransformation(Context context, CornersProperty property) {
        super(context);
        this.property = property;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = property.getCornersRadius();
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        if (property.getCornersType() == CornersProperty.CornerType.TOP) {
            // square the bottom corners again
            canvas.drawRect(0, Math.max(0, height - radius), width, height, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        return "RoundCornersTransformation(radius=" + property.getCornersRadius() + ", type=" + property.getCornersType() + ")";
    }
}
