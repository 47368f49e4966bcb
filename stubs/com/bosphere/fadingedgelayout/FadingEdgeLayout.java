// Stand-in for the fadingedgelayout library's FadingEdgeLayout: a FrameLayout whose content fades to
// transparent over the given sizes (px) at the enabled edges.
package com.bosphere.fadingedgelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FadingEdgeLayout extends FrameLayout {
    private final boolean[] fadeEdges = new boolean[4];
    private final int[] fadeSizes = new int[4];
    private final Paint maskPaint = new Paint();

    public FadingEdgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setFadeEdges(boolean top, boolean left, boolean bottom, boolean right) {
        fadeEdges[0] = top;
        fadeEdges[1] = left;
        fadeEdges[2] = bottom;
        fadeEdges[3] = right;
        invalidate();
    }

    public void setFadeSizes(int top, int left, int bottom, int right) {
        fadeSizes[0] = top;
        fadeSizes[1] = left;
        fadeSizes[2] = bottom;
        fadeSizes[3] = right;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.dispatchDraw(canvas);
        // Each edge's strip (left, top, right, bottom) keeps the content's alpha times a ramp from 0
        // at the edge to 1 inside (from x, y to x, y).
        int top = fadeSizes[0], left = fadeSizes[1], bottom = fadeSizes[2], right = fadeSizes[3];
        int[][] strips = {{0, 0, w, top}, {0, 0, left, h}, {0, h - bottom, w, h}, {w - right, 0, w, h}};
        int[][] ramps = {{0, 0, 0, top}, {0, 0, left, 0}, {0, h, 0, h - bottom}, {w, 0, w - right, 0}};
        for (int edge = 0; edge < 4; edge++) {
            if (fadeEdges[edge] && fadeSizes[edge] > 0) {
                int[] s = strips[edge];
                int[] r = ramps[edge];
                maskPaint.setShader(new LinearGradient(r[0], r[1], r[2], r[3], 0, 0xFF000000, Shader.TileMode.CLAMP));
                canvas.drawRect(s[0], s[1], s[2], s[3], maskPaint);
            }
        }
        canvas.restoreToCount(layer);
    }
}
