// The camera device behind the androidx.camera stand-in (CameraX is not served, and this host has no camera). A
// camera bound through ProcessCameraProvider sees the scene set here (a plain mid-grey 640 x 480 picture until one
// is set) and, while its lifecycle owner is started, hands it every 100 ms on the main thread to its use cases:
// the picture to a Preview's surface, a YUV_420_888 image made from it to an ImageAnalysis.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CameraStandIn {
    private static final long FRAME_INTERVAL_MS = 100;
    private static final Map<LifecycleOwner, List<UseCase>> bound = new LinkedHashMap<>();
    private static Bitmap scene;
    private static byte[][] planes;
    private static Handler handler;

    private CameraStandIn() {
    }

    /** What the lens sees from now on; null puts back the plain grey picture. */
    public static synchronized void setScene(Bitmap picture) {
        scene = picture;
        planes = null;
    }

    /** Binds the use cases to the owner's lifecycle: they get frames while it is started, none once it is destroyed. */
    public static void bind(LifecycleOwner owner, List<UseCase> useCases) {
        if (!bound.containsKey(owner)) {
            bound.put(owner, new ArrayList<>());
            owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unbind(source);
                }
            });
        }
        bound.get(owner).addAll(useCases);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(CameraStandIn::deliverFrames, FRAME_INTERVAL_MS);
    }

    public static void unbindAll() {
        for (LifecycleOwner owner : new ArrayList<>(bound.keySet())) {
            unbind(owner);
        }
    }

    private static void unbind(LifecycleOwner owner) {
        final List<UseCase> useCases = bound.remove(owner);
        if (useCases != null) {
            for (UseCase useCase : useCases) {
                useCase.onUnbound();
            }
        }
        if (bound.isEmpty() && handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private static void deliverFrames() {
        final Bitmap picture = picture();
        for (Map.Entry<LifecycleOwner, List<UseCase>> entry : new ArrayList<>(bound.entrySet())) {
            if (entry.getKey().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                for (UseCase useCase : new ArrayList<>(entry.getValue())) {
                    useCase.onFrame(picture, image(picture));
                }
            }
        }
        if (handler != null) {
            handler.postDelayed(CameraStandIn::deliverFrames, FRAME_INTERVAL_MS);
        }
    }

    private static synchronized Bitmap picture() {
        if (scene == null) {
            scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            scene.eraseColor(Color.GRAY);
        }
        return scene;
    }

    /** The picture as the sensor's YUV_420_888 frame (BT.601), planar, on an even size. */
    private static synchronized Image image(Bitmap picture) {
        final int width = picture.getWidth() & ~1;
        final int height = picture.getHeight() & ~1;
        if (planes == null) {
            final int[] argb = new int[width * height];
            picture.getPixels(argb, 0, width, 0, 0, width, height);
            final byte[] y = new byte[width * height];
            final byte[] u = new byte[width * height / 4];
            final byte[] v = new byte[width * height / 4];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    final int c = argb[row * width + col];
                    final int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                    y[row * width + col] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                    if (row % 2 == 0 && col % 2 == 0) {
                        final int i = (row / 2) * (width / 2) + col / 2;
                        u[i] = (byte) Math.max(0, Math.min(255, Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b + 128)));
                        v[i] = (byte) Math.max(0, Math.min(255, Math.round(0.5 * r - 0.418688 * g - 0.081312 * b + 128)));
                    }
                }
            }
            planes = new byte[][] {y, u, v};
        }
        // Each image wraps the same cached plane arrays until setScene is called, so every frame
        // shares one set of data.
        return new YuvImage(width, height, planes);
    }

    private static final class YuvImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        YuvImage(int width, int height, byte[][] data) {
            this.width = width;
            this.height = height;
            planes = new Plane[] {new YuvPlane(width, data[0]), new YuvPlane(width / 2, data[1]), new YuvPlane(width / 2, data[2])};
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            // The timestamp here is always 0, where a camera's Image carries its capture time in
            // nanoseconds, so frames cannot be timed or told apart by it.
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        /**
         * close() does nothing here, so the image and its buffers stay readable after closing,
         * unlike android.media.Image, whose methods throw IllegalStateException once it is closed.
         */
        @Override
        public void close() {
        }
    }

    private static final class YuvPlane extends Image.Plane {
        private final int rowStride;
        private final byte[] data;

        YuvPlane(int rowStride, byte[] data) {
            this.rowStride = rowStride;
            this.data = data;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            // Both chroma planes are planar with a pixel stride of 1, while devices may give 2 for
            // interleaved U and V, as the YUV_420_888 format allows.
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return ByteBuffer.wrap(data).asReadOnlyBuffer();
        }
    }
}
