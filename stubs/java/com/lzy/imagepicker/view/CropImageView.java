package com.lzy.imagepicker.view;

/**
 * Stand-in for the image picker's crop view: only the crop frame styles, which the project passes
 * to ImagePicker.setStyle.
 */
public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
