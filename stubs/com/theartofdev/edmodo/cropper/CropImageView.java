// Small replacement for the image cropping library's view type (com.theartofdev.edmodo.cropper),
// which no registry here serves: only the guideline setting the callers pass.
package com.theartofdev.edmodo.cropper;

/**
 * Only ON is given here; the library also defines OFF and ON_TOUCH.
 */
public class CropImageView {

    /**
     * 裁剪框参考线的显示方式。
     */
    public enum Guidelines {
        ON
    }
}
