/*
 * setPoints keeps the array and calls invalidate, so onDraw runs again and paints a filled yellow
 * circle of radius 10 pixels at each point, in this view's own coordinates. A null array, the
 * starting state, draws nothing, and so does an empty one.
 */
package com.drabedex.morarka;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a dot on each point of the last QR code decoded.
 */
public class PointsOverlayView extends View {
    private PointF[] points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPoints(PointF[] points) {
        this.points = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points != null) {
            for (PointF point : points) {
                canvas.drawCircle(point.x, point.y, 10, paint);
            }
        }
    }
}
