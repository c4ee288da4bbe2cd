package com.garvenor.tj.activity.newfilter;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Makes the filter of each look, by the index of NewFilterActivity's FILTER_NAME_RES: 0 normal,
 * 1 inkwell, 2 hudson, 3 valencia, 4 amaro, 5 sierra, 6 lomo, 7 rise, 8 xproii, 9 earlybird,
 * 10 sutro, 11 brannan. Each look is tone curves (composite, red, green, blue control points as
 * x,y pairs from 0 to 1) with saturation, contrast and vignette; an unknown index gives normal.
 */
public class FilterFactory {
    private static final float[] LINE = {0f, 0f, 1f, 1f};

    public static GPUImageFilter createFilter(Context context, int category) {
        switch (category) {
            case 1: // inkwell: black and white with a little more contrast
                return group(new GPUImageGrayscaleFilter(), new GPUImageContrastFilter(1.2f));
            case 2: // hudson: cool and bright
                return group(curves(new float[]{0f, 0.05f, 0.5f, 0.58f, 1f, 1f}, new float[]{0f, 0f, 1f, 0.92f}, LINE,
                        new float[]{0f, 0.1f, 1f, 1f}), vignette(0.45f, 0.9f));
            case 3: // valencia: warm and faded
                return group(curves(new float[]{0f, 0.08f, 1f, 0.96f}, new float[]{0f, 0.05f, 0.5f, 0.6f, 1f, 1f}, LINE,
                        new float[]{0f, 0.12f, 1f, 0.85f}), new GPUImageSaturationFilter(0.9f));
            case 4: // amaro: lifted shadows, light, a cyan cast
                return group(curves(new float[]{0f, 0.12f, 0.5f, 0.6f, 1f, 1f}, new float[]{0f, 0f, 1f, 0.95f}, LINE,
                        new float[]{0f, 0.08f, 1f, 1f}), vignette(0.4f, 0.85f));
            case 5: // sierra: soft, faded and warm
                return group(curves(new float[]{0f, 0.15f, 1f, 0.88f}, new float[]{0f, 0.05f, 1f, 1f}, LINE,
                        new float[]{0f, 0f, 1f, 0.9f}), new GPUImageSaturationFilter(0.85f));
            case 6: // lomo: strong contrast and colour, dark corners
                return group(curves(new float[]{0f, 0f, 0.25f, 0.15f, 0.75f, 0.85f, 1f, 1f}, LINE, LINE, LINE),
                        new GPUImageSaturationFilter(1.3f), vignette(0.3f, 0.75f));
            case 7: // rise: a warm glow
                return group(curves(new float[]{0f, 0.1f, 0.5f, 0.6f, 1f, 1f}, new float[]{0f, 0.05f, 1f, 1f}, LINE,
                        new float[]{0f, 0f, 1f, 0.88f}), new GPUImageSaturationFilter(0.95f));
            case 8: // xproii: cross processed, yellow highlights and dark corners
                return group(curves(LINE, new float[]{0f, 0f, 0.25f, 0.18f, 0.75f, 0.85f, 1f, 1f},
                        new float[]{0f, 0f, 0.25f, 0.2f, 0.75f, 0.82f, 1f, 1f}, new float[]{0f, 0.12f, 1f, 0.85f}),
                        vignette(0.35f, 0.8f));
            case 9: // earlybird: old paper, warm and pale
                return group(new GPUImageSaturationFilter(0.6f), curves(new float[]{0f, 0.1f, 1f, 0.92f},
                        new float[]{0f, 0.08f, 1f, 1f}, new float[]{0f, 0.04f, 1f, 0.93f}, new float[]{0f, 0f, 1f, 0.78f}),
                        vignette(0.4f, 0.9f));
            case 10: // sutro: dark, purple-brown, heavy corners
                return group(new GPUImageSaturationFilter(0.7f), curves(new float[]{0f, 0f, 0.5f, 0.42f, 1f, 0.9f},
                        new float[]{0f, 0.04f, 1f, 1f}, new float[]{0f, 0f, 1f, 0.9f}, new float[]{0f, 0.05f, 1f, 0.95f}),
                        vignette(0.25f, 0.7f));
            case 11: // brannan: hard and metallic, a yellow-green cast
                return group(new GPUImageSaturationFilter(0.75f), new GPUImageContrastFilter(1.3f),
                        curves(LINE, LINE, new float[]{0f, 0.03f, 1f, 1f}, new float[]{0f, 0f, 1f, 0.9f}));
            default:
                return new GPUImageFilter();
        }
    }

    private static GPUImageFilter group(GPUImageFilter... filters) {
        return new GPUImageFilterGroup(new ArrayList<GPUImageFilter>(Arrays.asList(filters)));
    }

    private static GPUImageVignetteFilter vignette(float start, float end) {
        GPUImageVignetteFilter vignette = new GPUImageVignetteFilter();
        vignette.setVignetteStart(start);
        vignette.setVignetteEnd(end);
        return vignette;
    }

    private static GPUImageToneCurveFilter curves(float[] rgb, float[] red, float[] green, float[] blue) {
        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        curve.setRgbCompositeControlPoints(points(rgb));
        curve.setRedControlPoints(points(red));
        curve.setGreenControlPoints(points(green));
        curve.setBlueControlPoints(points(blue));
        return curve;
    }

    private static PointF[] points(float[] xy) {
        PointF[] points = new PointF[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
        }
        return points;
    }
}
