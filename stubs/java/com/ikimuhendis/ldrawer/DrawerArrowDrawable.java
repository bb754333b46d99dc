/*
 * Stand-in for DrawerArrowDrawable of the ldrawer library (com.ikimuhendis.ldrawer), which no
 * registry serves: draws three bars that turn into a back arrow as the progress goes from 0 to 1.
 * Only the members that Gideo and the ActionBarDrawerToggle stand-in call.
 */
package com.ikimuhendis.ldrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float size;
    private float progress;

    public DrawerArrowDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        size = 24 * density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
    }

    public abstract boolean isLayoutRtl();

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float half = size * 0.375f;
        float gap = half * 0.6f;

        path.rewind();
        path.moveTo(cx - half, cy);
        path.lineTo(cx + half, cy);
        for (int side = -1; side <= 1; side += 2) {
            path.moveTo(cx - half, cy + side * gap * (1 - progress));
            path.lineTo(cx + half - half * progress, cy + side * (gap + (half - gap) * progress));
        }

        canvas.save();
        if (isLayoutRtl()) {
            canvas.scale(-1, 1, cx, cy);
        }
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) size;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
