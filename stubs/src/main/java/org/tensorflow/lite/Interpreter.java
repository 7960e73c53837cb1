// Stand-in for TensorFlow Lite's Interpreter (org.tensorflow:tensorflow-lite). That artifact is
// served, but its native library is built for Android only and does not load on this host, and the
// grading detection model (assets detect.tflite) is not in the tree. This stand-in takes the model
// buffer without reading it and runs one plain detector on the input instead: the input is a
// square RGB image (one byte a channel), the body is the bounding box of its dark pixels (a phone's
// frame against a lighter background), and the confidence is the share of dark pixels on that
// box's outline. Outputs follow the SSD detection layout: boxes [1][n][4] as normalised top, left,
// bottom, right, classes [1][n], scores [1][n], count [1]; the body is class 1.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Map;

public final class Interpreter implements AutoCloseable {

    private static final int DARK_LUMINANCE = 80;
    private static final float BODY_CLASS = 1f;

    public static class Options {
        /**
         * The thread count is ignored; TensorFlow Lite uses it when running the model.
         */
        public Options setNumThreads(int numThreads) {
            return this;
        }
    }

    public Interpreter(ByteBuffer model, Options options) {
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        final ByteBuffer input = (ByteBuffer) inputs[0];
        final int side = (int) Math.round(Math.sqrt(input.capacity() / 3.0));
        final boolean[] dark = new boolean[side * side];
        int left = side, top = side, right = -1, bottom = -1;
        for (int i = 0; i < side * side; i++) {
            final int r = input.get(i * 3) & 0xFF, g = input.get(i * 3 + 1) & 0xFF, b = input.get(i * 3 + 2) & 0xFF;
            dark[i] = (r * 299 + g * 587 + b * 114) / 1000 < DARK_LUMINANCE;
            if (dark[i]) {
                left = Math.min(left, i % side);
                right = Math.max(right, i % side);
                top = Math.min(top, i / side);
                bottom = Math.max(bottom, i / side);
            }
        }

        final float[] count = (float[]) outputs.get(3);
        count[0] = 0;
        if (right < left || bottom < top) {
            return;
        }
        int outline = 0, outlineDark = 0;
        for (int x = left; x <= right; x++) {
            outline += 2;
            outlineDark += (dark[top * side + x] ? 1 : 0) + (dark[bottom * side + x] ? 1 : 0);
        }
        for (int y = top; y <= bottom; y++) {
            outline += 2;
            outlineDark += (dark[y * side + left] ? 1 : 0) + (dark[y * side + right] ? 1 : 0);
        }

        ((float[][][]) outputs.get(0))[0][0] = new float[] {
                top / (float) side, left / (float) side, (bottom + 1) / (float) side, (right + 1) / (float) side};
        ((float[][]) outputs.get(1))[0][0] = BODY_CLASS;
        ((float[][]) outputs.get(2))[0][0] = outlineDark / (float) outline;
        count[0] = 1;
    }

    @Override
    public void close() {
    }
}
