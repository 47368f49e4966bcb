// Stand-in for the photofilters library's VignetteSubfilter: darkens toward the corners, by alpha (0..255)
// at the corners themselves.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;

public class VignetteSubfilter extends RgbSubfilter {
    private final float alpha;

    public VignetteSubfilter(Context context, int alpha) {
        this.alpha = alpha / 255f;
    }

    @Override
    void change(float[] rgb, int x, int y, int width, int height) {
        float dx = (x + 0.5f) / width * 2 - 1;
        float dy = (y + 0.5f) / height * 2 - 1;
        float darken = 1 - alpha * (dx * dx + dy * dy) / 2;
        for (int c = 0; c < 3; c++) {
            rgb[c] *= darken;
        }
    }
}
