// Stand-in for the GPU filter library's filter class (ImageFilter): here a colour-matrix filter
// that GPUImageView applies in software.
package com.ahihi.filter.echo.libs;

import android.graphics.ColorMatrix;

public class ImageFilter {

    private final ColorMatrix colorMatrix;

    public ImageFilter(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }
}
