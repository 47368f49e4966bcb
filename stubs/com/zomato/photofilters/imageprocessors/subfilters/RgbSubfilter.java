// Part of the photofilters stand-in: the pixel loop that its subfilters share.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

abstract class RgbSubfilter implements SubFilter {

    /** Changes one pixel's red, green and blue (0..255) at (x, y); alpha is kept. */
    abstract void change(float[] rgb, int x, int y, int width, int height);

    @Override
    public void process(int[] pixels, int width, int height) {
        float[] rgb = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            rgb[0] = (pixel >> 16) & 0xFF;
            rgb[1] = (pixel >> 8) & 0xFF;
            rgb[2] = pixel & 0xFF;
            change(rgb, i % width, i / width, width, height);
            pixels[i] = (pixel & 0xFF000000) | clamp(rgb[0]) << 16 | clamp(rgb[1]) << 8 | clamp(rgb[2]);
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
