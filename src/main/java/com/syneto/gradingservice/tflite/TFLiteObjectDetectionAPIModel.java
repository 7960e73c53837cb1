/*
 * Turns a bitmap into at most NUM_DETECTIONS labelled boxes using a TensorFlow Lite model. create
 * is the only way to get an instance: it reads the labels, maps the model, and allocates every
 * buffer once. Each recognizeImage call packs the bitmap's pixels into imgData, runs the
 * interpreter so that it fills the four output arrays, and then turns the rows of those arrays
 * into Recognition objects. All calls reuse the same buffers, so two calls that run at the same
 * time would overwrite each other's input and results.
 */
package com.syneto.gradingservice.tflite;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Object detection with a TensorFlow Lite SSD model: one square RGB input of inputSize pixels
 * (one byte a channel when quantized, else floats normalised to -1..1), and the outputs boxes
 * [1][NUM_DETECTIONS][4] as normalised top, left, bottom, right, classes, scores and the count.
 * Class n is line n + 1 of the label file, whose first line is a placeholder.
 */
public class TFLiteObjectDetectionAPIModel implements Classifier {

    /**
     * Sets the size of each output array. The detection count that the model reports is clamped to
     * this value before any rows are read.
     */
    private static final int NUM_DETECTIONS = 10;
    private static final int NUM_THREADS = 4;
    /**
     * For float models, (v - 127.5) / 127.5 maps a channel value of 0 to -1, 127.5 to 0 and 255 to
     * 1.
     */
    private static final float IMAGE_MEAN = 127.5f;
    private static final float IMAGE_STD = 127.5f;
    /**
     * Label names may be given as an asset URI. This prefix is stripped from the label name only,
     * not from the model name.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * Index 0 holds the placeholder line, so class n is found at index n + 1.
     */
    private final List<String> labels = new ArrayList<>();
    private int inputSize;
    private boolean isModelQuantized;
    /**
     * ARGB pixels of one frame, with inputSize * inputSize entries.
     */
    private int[] intValues;
    /**
     * A direct buffer that is reused on every call. With inputSize 300 it holds 300*300*3 = 270000
     * bytes for a quantized model, or 1080000 bytes for a float model.
     */
    private ByteBuffer imgData;
    /**
     * The interpreter writes into this array and the three below it in place on every run, so
     * their contents are only valid until the next call.
     */
    private float[][][] outputLocations;
    private float[][] outputClasses;
    private float[][] outputScores;
    private float[] numDetections;
    private Interpreter tfLite;

    /**
     * Private, so instances come only from create, which sets every field.
     */
    private TFLiteObjectDetectionAPIModel() {
    }

    /** Memory-maps the model file from the assets. */
    private static MappedByteBuffer loadModelFile(final AssetManager assets, final String modelFilename)
            throws IOException {
        // The descriptor covers the model's byte range inside the packaged app, which is why the
        // mapping uses its start offset and declared length rather than the whole file. The mapped
        // buffer stays usable after the channel and stream are closed.
        try (AssetFileDescriptor fileDescriptor = assets.openFd(modelFilename);
             FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
            final FileChannel fileChannel = inputStream.getChannel();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY,
                    fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
        }
    }

    public static Classifier create(
            final AssetManager assetManager,
            final String modelFilename,
            final String labelFilename,
            final int inputSize,
            final boolean isQuantized) throws IOException {
        final TFLiteObjectDetectionAPIModel d = new TFLiteObjectDetectionAPIModel();

        final String labelAsset = labelFilename.startsWith(ASSET_PREFIX)
                ? labelFilename.substring(ASSET_PREFIX.length()) : labelFilename;
        // Every line, empty ones included, becomes one label, in file order.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(labelAsset)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                d.labels.add(line);
            }
        }

        d.inputSize = inputSize;
        final Interpreter.Options options = new Interpreter.Options();
        options.setNumThreads(NUM_THREADS);
        // Labels are read before the model is loaded. An IOException from either step reaches the
        // caller, and no partly built detector is returned.
        d.tfLite = new Interpreter(loadModelFile(assetManager, modelFilename), options);

        d.isModelQuantized = isQuantized;
        // One byte per channel for quantized models and four bytes (one float) otherwise. This
        // factor sizes imgData.
        final int numBytesPerChannel = isQuantized ? 1 : 4;
        d.imgData = ByteBuffer.allocateDirect(inputSize * inputSize * 3 * numBytesPerChannel);
        // Native byte order makes the floats written by putFloat match what the interpreter reads.
        d.imgData.order(ByteOrder.nativeOrder());
        d.intValues = new int[inputSize * inputSize];
        d.outputLocations = new float[1][NUM_DETECTIONS][4];
        d.outputClasses = new float[1][NUM_DETECTIONS];
        d.outputScores = new float[1][NUM_DETECTIONS];
        d.numDetections = new float[1];
        return d;
    }

    @Override
    public List<Recognition> recognizeImage(final Bitmap bitmap) {
        // The bitmap must be inputSize square: its pixels become the model's input as R, G, B.
        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Writing starts again at position 0, so the previous frame is overwritten rather than
        // appended to.
        imgData.rewind();
        for (final int pixelValue : intValues) {
            // Alpha is dropped. For example, 0xFF336699 gives r = 51, g = 102 and b = 153.
            final int r = (pixelValue >> 16) & 0xFF;
            final int g = (pixelValue >> 8) & 0xFF;
            final int b = pixelValue & 0xFF;
            if (isModelQuantized) {
                // The byte cast keeps the low 8 bits. For example, 200 is stored as the bit
                // pattern 0xC8.
                imgData.put((byte) r);
                imgData.put((byte) g);
                imgData.put((byte) b);
            } else {
                // For example, r = 51 gives (51 - 127.5) / 127.5 = -0.6.
                imgData.putFloat((r - IMAGE_MEAN) / IMAGE_STD);
                imgData.putFloat((g - IMAGE_MEAN) / IMAGE_STD);
                imgData.putFloat((b - IMAGE_MEAN) / IMAGE_STD);
            }
        }

        final Object[] inputArray = {imgData};
        final Map<Integer, Object> outputMap = new HashMap<>();
        // The keys 0 to 3 are the model's output indices, so boxes, classes, scores and count must
        // appear in this order.
        outputMap.put(0, outputLocations);
        outputMap.put(1, outputClasses);
        outputMap.put(2, outputScores);
        outputMap.put(3, numDetections);
        tfLite.runForMultipleInputsOutputs(inputArray, outputMap);

        // The model reports the count as a float. A count of 3.0 gives 3 results, and 12.0 is
        // clamped to 10.
        final int count = Math.min(NUM_DETECTIONS, (int) numDetections[0]);
        final List<Recognition> recognitions = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            // Reorders the normalised top, left, bottom, right into RectF(left, top, right,
            // bottom) and scales it to pixels. For example, top 0.1, left 0.2, bottom 0.5 and
            // right 0.6 with inputSize 300 give (60, 30, 180, 150).
            final RectF detection = new RectF(
                    outputLocations[0][i][1] * inputSize,
                    outputLocations[0][i][0] * inputSize,
                    outputLocations[0][i][3] * inputSize,
                    outputLocations[0][i][2] * inputSize);
            // Class 0 reads labels[1]. Any index past the end of the list gives an empty title
            // instead of an exception.
            final int labelIndex = (int) outputClasses[0][i] + 1;
            final String title = labelIndex < labels.size() ? labels.get(labelIndex) : "";
            // The id is the detection's position in the model output: "0", "1" and so on.
            recognitions.add(new Recognition("" + i, title, outputScores[0][i], detection));
        }
        return recognitions;
    }
}
