// Stand-in for the photofilters library's BrightnessSubfilter: adds the value to every channel.
package com.zomato.photofilters.imageprocessors.subfilters;

public class BrightnessSubfilter extends RgbSubfilter {
    private final int brightness;

    public BrightnessSubfilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    void change(float[] rgb, int x, int y, int width, int height) {
        for (int c = 0; c < 3; c++) {
            rgb[c] += brightness;
        }
    }
}
