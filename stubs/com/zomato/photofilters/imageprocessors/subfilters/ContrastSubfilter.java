// Stand-in for the photofilters library's ContrastSubfilter: stretches every channel away from mid-grey.
package com.zomato.photofilters.imageprocessors.subfilters;

public class ContrastSubfilter extends RgbSubfilter {
    private final float contrast;

    public ContrastSubfilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    void change(float[] rgb, int x, int y, int width, int height) {
        for (int c = 0; c < 3; c++) {
            rgb[c] = (rgb[c] - 128) * contrast + 128;
        }
    }
}
