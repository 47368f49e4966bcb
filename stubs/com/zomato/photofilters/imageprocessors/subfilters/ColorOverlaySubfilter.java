// Stand-in for the photofilters library's ColorOverlaySubfilter: tints each pixel toward a colour
// (red, green, blue as 0..1) by depth (0..255).
package com.zomato.photofilters.imageprocessors.subfilters;

public class ColorOverlaySubfilter extends RgbSubfilter {
    private final float depth;
    private final float[] colour;

    public ColorOverlaySubfilter(int depth, float red, float green, float blue) {
        this.depth = depth / 255f;
        this.colour = new float[]{red * 255, green * 255, blue * 255};
    }

    @Override
    void change(float[] rgb, int x, int y, int width, int height) {
        for (int c = 0; c < 3; c++) {
            rgb[c] += (colour[c] - rgb[c]) * depth;
        }
    }
}
