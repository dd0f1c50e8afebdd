/*
 * Draws a horizontal line across the middle of the shape's height, split into equal segments, one
 * per color in order, each painted with the stored stroke width. Width and height come from the
 * Shape base class, so each draw uses the size from the last resize.
 */
package com.ixmedor.trackdelivery.progressBar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

public class ColorsShape extends Shape
{

    private float mStrokeWidth;
    private int[] mColors;

    public ColorsShape(float strokeWidth, int[] colors)
    {
        mStrokeWidth = strokeWidth;
        mColors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint)
    {
        int count = 0;
        // Each segment's fraction of the width; with 4 colors parts is 0.25, so on a 200 px wide
        // shape the segments span 0-50, 50-100, 100-150 and 150-200.
        float parts = (float) 1 / mColors.length;

        paint.setStrokeWidth(mStrokeWidth);

        for (int color : mColors) {
            paint.setColor(color);
            // count is incremented inside the argument list after the start x has been evaluated,
            // so each segment ends exactly where the next one starts.
            canvas.drawLine(count * parts * getWidth(),
                    getHeight() / 2, ++count * parts * getWidth(),
                    getHeight() / 2, paint);
        }
    }

    public int[] getColors() {
        return mColors;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setColors(int[] colors) {
        this.mColors = colors;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.mStrokeWidth = strokeWidth;
    }
}
