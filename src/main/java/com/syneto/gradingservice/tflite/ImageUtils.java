package com.syneto.gradingservice.tflite;

import android.graphics.Matrix;

public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Returns the matrix that maps a source frame onto a destination frame: it rotates by
     * applyRotation degrees (a multiple of 90) around the frame's centre and scales to the
     * destination size, keeping the aspect ratio (the larger scale, so the destination is filled)
     * when maintainAspectRatio is set.
     */
    public static Matrix getTransformationMatrix(
            final int srcWidth,
            final int srcHeight,
            final int dstWidth,
            final int dstHeight,
            final int applyRotation,
            final boolean maintainAspectRatio) {
        final Matrix matrix = new Matrix();

        if (applyRotation != 0) {
            // Rotate around the source's centre.
            matrix.postTranslate(-srcWidth / 2.0f, -srcHeight / 2.0f);
            matrix.postRotate(applyRotation);
        }

        // A quarter turn swaps the width and the height of what is scaled.
        final boolean transpose = (Math.abs(applyRotation) + 90) % 180 == 0;
        final int inWidth = transpose ? srcHeight : srcWidth;
        final int inHeight = transpose ? srcWidth : srcHeight;

        if (inWidth != dstWidth || inHeight != dstHeight) {
            final float scaleFactorX = dstWidth / (float) inWidth;
            final float scaleFactorY = dstHeight / (float) inHeight;
            if (maintainAspectRatio) {
                // E.g. 640x480 to 300x300 gives scales 0.469 and 0.625. 0.625 is kept, so the
                // width becomes 400 and overflows 300.
                final float scaleFactor = Math.max(scaleFactorX, scaleFactorY);
                matrix.postScale(scaleFactor, scaleFactor);
            } else {
                matrix.postScale(scaleFactorX, scaleFactorY);
            }
        }

        // Without rotation nothing was centred, so the scaled image stays anchored at the top
        // left.
        if (applyRotation != 0) {
            // Back from the centre to the destination's origin.
            matrix.postTranslate(dstWidth / 2.0f, dstHeight / 2.0f);
        }

        return matrix;
    }
}
