// Stand-in for com.theartofdev.edmodo.cropper (Android-Image-Cropper), which no registry here
// serves: only the guideline modes the crop builder accepts.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {}

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
