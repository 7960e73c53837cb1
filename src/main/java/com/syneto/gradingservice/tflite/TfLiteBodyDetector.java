/*
 * Finds object boxes in camera frames with one TensorFlow Lite detector shared by all instances. A
 * static init loads the model on a background thread, and until that load succeeds runDetector
 * stores no results. Each instance keeps a matrix that scales and rotates a frame of its size into
 * a 300 by 300 input bitmap, plus the inverse of that matrix. runDetector draws the frame through
 * the first matrix and stores the model's recognitions. The two getters filter those recognitions
 * and map their boxes back to frame coordinates. When the frame size changes, updateFrameSize must
 * run before the next frame is detected, and isMatchingSize tells whether that is needed.
 */
package com.syneto.gradingservice.tflite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.syneto.helpermodule.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TfLiteBodyDetector {

    private static final String CLASS_NAME = "TfLiteBodyDetector";

    /**
     * Shared by all instances and assigned only by init's background thread; it stays null if
     * loading the model throws.
     */
    private static Classifier tfLiteDetector;

    /**
     * Holds the recognitions from the last runDetector call, with boxes in input-bitmap
     * coordinates; it is null before any run and after a run made without a model.
     */
    private List<Classifier.Recognition> mRecognitions;

    private Bitmap mProcessedBitmap;

    private Matrix frameToCropTransform;
    private Matrix cropToFrameTransform;

    /**
     * Always DEFAULT_INPUT, so the model input and both matrices use a 300 by 300 square.
     */
    private final int mInputSize;
    private final int mRotation;
    private int mFrameWidth;
    private int mFrameHeight;

    private static final int DEFAULT_INPUT = 300;

    public TfLiteBodyDetector(int width, int height, int rotation) {
        mInputSize = DEFAULT_INPUT;
        mRotation = rotation;
        updateFrameSize(width, height);
    }

    public void runDetector(final Bitmap bitmap) {
        if (isTFLiteInitialized()) {
            preprocessInput(bitmap);
            mRecognitions = tfLiteDetector.recognizeImage(mProcessedBitmap);
        } else {
            Log.d(CLASS_NAME, "runDetector", "TFLite model not initialized");
            mRecognitions = null;
        }
    }

    public static boolean isTFLiteInitialized() {
        return (tfLiteDetector != null);
    }

    public boolean isMatchingSize(final int width, final int height) {
        return (width == mFrameWidth) && (height == mFrameHeight);
    }

    public List<RectF> getRecognisedObjects() {
        List<RectF> recognisedObjects = new ArrayList<>();
        if (mRecognitions != null) {
            for (int i = 0; (i < mRecognitions.size()) && (i < 5); i++) {
                if (mRecognitions.get(i).getConfidence() > 0.3f && !mRecognitions.get(i).getTitle().equals("person")) {
                    // A copy is mapped, so the recognition keeps its box in crop coordinates and
                    // every call maps it from crop to frame coordinates once.
                    RectF location = new RectF(mRecognitions.get(i).getLocation());
                    cropToFrameTransform.mapRect(location);
                    recognisedObjects.add(location);
                }
            }
        }
        return recognisedObjects;
    }

    public List<RectF> getPotentialDeviceBodies() {
        List<RectF> potentialDeviceBodies = new ArrayList<>();
        if (mRecognitions != null) {
            // The area is measured in crop coordinates before mapping, so the threshold is 0.4 ×
            // 300 × 300 = 36000: a 200 by 200 box (40000) passes and a 180 by 180 box (32400) is
            // dropped.
            for (int i = 0; (i < mRecognitions.size()) && (i < 5); i++) {
                RectF location = new RectF(mRecognitions.get(i).getLocation());
                if (mRecognitions.get(i).getConfidence() > 0.5f && (location.width() * location.height()) > (0.4 * mInputSize * mInputSize)) {
                    cropToFrameTransform.mapRect(location);
                    potentialDeviceBodies.add(location);
                }
            }
        }
        return potentialDeviceBodies;
    }

    public void updateFrameSize(final int width, final int height) {
        mFrameWidth = width;
        mFrameHeight = height;
        // Both matrices depend on the frame size, so they are rebuilt here before the input bitmap
        // is replaced.
        initTransformationMatrices();
        mProcessedBitmap = Bitmap.createBitmap(mInputSize, mInputSize, Bitmap.Config.ARGB_8888);
    }

    private void preprocessInput(final Bitmap bitmap) {
        // Create a canvas that will draw the cropped image into the input-sized bitmap.
        final Canvas canvas = new Canvas(mProcessedBitmap);
        canvas.drawBitmap(bitmap, frameToCropTransform, null);
    }

    private void initTransformationMatrices() {
        frameToCropTransform =
                ImageUtils.getTransformationMatrix(
                        mFrameWidth, mFrameHeight,
                        mInputSize, mInputSize,
                        mRotation, false);

        cropToFrameTransform = new Matrix();
        // The inverse turns detected boxes from input-square coordinates back into frame
        // coordinates for the getters.
        frameToCropTransform.invert(cropToFrameTransform);
    }

    public static void init(Context context) {
        if (isTFLiteInitialized())
            return;

        // Loading happens off the caller's thread, so isTFLiteInitialized stays false until the
        // assignment below completes. An IOException is only printed, which leaves the detector
        // null so that a later init call tries to load it again.
        Thread initializerThread = new Thread(() -> {

            try {
                tfLiteDetector =
                        TFLiteObjectDetectionAPIModel.create(
                                context.getAssets(),
                                "detect.tflite",
                                "file:///android_asset/labelmap.txt",
                                DEFAULT_INPUT,
                                true);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        });

        initializerThread.setName("TFLiteInitializer");
        initializerThread.start();
    }

}
