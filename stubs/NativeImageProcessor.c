/* Stand-in for the photofilters library's native half (libNativeImageProcessor.so). EditActivity loads it
 * with System.loadLibrary; the Java stand-ins in stubs/com/zomato/photofilters do the pixel work, so it
 * holds nothing. */
