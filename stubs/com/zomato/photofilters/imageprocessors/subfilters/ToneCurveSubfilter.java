// Stand-in for the photofilters library's ToneCurveSubfilter: maps channels through curves joining the
// knots (x and y in 0..255) with straight lines; the rgb curve applies to all three channels, then each
// channel's own; a null curve leaves its channels as they are.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.geometry.Point;

import java.util.Arrays;
import java.util.Comparator;

public class ToneCurveSubfilter extends RgbSubfilter {
    private final float[] rgbCurve;
    private final float[][] channelCurves;

    public ToneCurveSubfilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        rgbCurve = curve(rgbKnots);
        channelCurves = new float[][]{curve(redKnots), curve(greenKnots), curve(blueKnots)};
    }

    /**
     * Knots are joined by straight lines here; the library fits a smooth curve through them
     * instead.
     */
    private static float[] curve(Point[] knots) {
        if (knots == null || knots.length == 0) {
            return null;
        }
        Point[] sorted = knots.clone();
        Arrays.sort(sorted, Comparator.comparingDouble(p -> p.x));
        float[] curve = new float[256];
        int k = 0;
        for (int x = 0; x < 256; x++) {
            while (k < sorted.length - 1 && sorted[k + 1].x < x) {
                k++;
            }
            Point a = sorted[k];
            Point b = sorted[Math.min(k + 1, sorted.length - 1)];
            float t = b.x == a.x ? 0 : Math.max(0, Math.min(1, (x - a.x) / (b.x - a.x)));
            curve[x] = a.y + (b.y - a.y) * t;
        }
        return curve;
    }

    @Override
    void change(float[] rgb, int x, int y, int width, int height) {
        for (int c = 0; c < 3; c++) {
            if (rgbCurve != null) {
                rgb[c] = rgbCurve[Math.round(rgb[c])];
            }
            if (channelCurves[c] != null) {
                rgb[c] = channelCurves[c][Math.max(0, Math.min(255, Math.round(rgb[c])))];
            }
        }
    }
}
