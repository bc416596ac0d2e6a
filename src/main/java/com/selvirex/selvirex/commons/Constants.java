/*
 * Holds fixed app values: a Volley timeout of 60000, three distinct request codes (100 to 102) for
 * camera, gallery and crop results, a shipping price and a profile image size.
 */
package com.selvirex.selvirex.commons;

public class Constants {

    public static final int VOLLEY_TIME_OUT = 60000;

    public static final int TAKE_FROM_CAMERA = 100;
    public static final int PICK_FROM_GALLERY = 101;
    public static final int CROP_FROM_CAMERA = 102;

    public static final double SHIPPING_PRICE = 1.0;

    public static final int PROFILE_IMAGE_SIZE = 256;
}
