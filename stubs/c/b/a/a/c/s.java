// Stand-in for the GPU filter library's filter class (c.b.a.a.c.s): here a colour-matrix filter
// that GPUImageView applies in software.
package c.b.a.a.c;

import android.graphics.ColorMatrix;

public class s {

    private final ColorMatrix colorMatrix;

    public s(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }
}
