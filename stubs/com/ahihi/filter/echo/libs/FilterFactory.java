// Stand-in for the GPU filter library's filter factory (FilterFactory): create(context, index)
// gives one of 18 colour-matrix filters, in the order of the style_filter1..18 icons.
package com.ahihi.filter.echo.libs;

import android.content.Context;
import android.graphics.ColorMatrix;

public class FilterFactory {

    public static ImageFilter create(Context context, int index) {
        ColorMatrix m = new ColorMatrix();
        switch (index) {
            case 0: // grayscale
                m.setSaturation(0f);
                break;
            case 1: // sepia
                m.setSaturation(0f);
                m.postConcat(scale(1.0f, 0.89f, 0.71f));
                break;
            case 2: // invert
                m.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                break;
            case 3: // brighter
                m.set(offset(40));
                break;
            case 4: // darker
                m.set(offset(-40));
                break;
            case 5: // more contrast
                m.set(contrast(1.4f));
                break;
            case 6: // less contrast
                m.set(contrast(0.7f));
                break;
            case 7: // more saturation
                m.setSaturation(1.8f);
                break;
            case 8: // faded colours
                m.setSaturation(0.4f);
                break;
            case 9: // warm
                m.set(scale(1.15f, 1.0f, 0.85f));
                break;
            case 10: // cool
                m.set(scale(0.85f, 1.0f, 1.15f));
                break;
            case 11: // red tint
                m.set(scale(1.3f, 0.9f, 0.9f));
                break;
            case 12: // green tint
                m.set(scale(0.9f, 1.3f, 0.9f));
                break;
            case 13: // blue tint
                m.set(scale(0.9f, 0.9f, 1.3f));
                break;
            case 14: // vintage: sepia with less contrast
                m.setSaturation(0f);
                m.postConcat(scale(1.0f, 0.89f, 0.71f));
                m.postConcat(new ColorMatrix(contrast(0.8f)));
                break;
            case 15: // faded and cool
                m.setSaturation(0.5f);
                m.postConcat(scale(0.9f, 1.0f, 1.2f));
                break;
            case 16: // colour channels swapped (red <- blue, green <- red, blue <- green)
                m.set(new float[]{
                        0, 0, 1, 0, 0,
                        1, 0, 0, 0, 0,
                        0, 1, 0, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            case 17: // black and white with strong contrast
                m.setSaturation(0f);
                m.postConcat(new ColorMatrix(contrast(1.6f)));
                break;
            default:
                return null;
        }
        return new ImageFilter(m);
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        m.setScale(r, g, b, 1f);
        return m;
    }

    private static float[] offset(float v) {
        return new float[]{
                1, 0, 0, 0, v,
                0, 1, 0, 0, v,
                0, 0, 1, 0, v,
                0, 0, 0, 1, 0};
    }

    private static float[] contrast(float c) {
        float t = 128f * (1f - c);
        return new float[]{
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0};
    }
}
