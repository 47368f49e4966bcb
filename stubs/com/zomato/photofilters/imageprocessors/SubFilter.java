// Stand-in for the photofilters library's SubFilter: one step of a Filter, done in plain Java.
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {
    /** Changes the ARGB pixels of a width x height image in place. */
    void process(int[] pixels, int width, int height);
}
