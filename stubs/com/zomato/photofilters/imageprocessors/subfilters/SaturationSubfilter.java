// Stand-in for the photofilters library's SaturationSubfilter: moves each pixel away from (level > 1) or
// toward (level < 1) its grey.
package com.zomato.photofilters.imageprocessors.subfilters;

public class SaturationSubfilter extends RgbSubfilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    void change(float[] rgb, int x, int y, int width, int height) {
        float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        for (int c = 0; c < 3; c++) {
            rgb[c] = grey + (rgb[c] - grey) * level;
        }
    }
}
