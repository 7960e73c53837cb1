// Stand-in for CameraX's ImageAnalysis use case (androidx.camera:camera-core, not served): each frame of the bound
// camera goes to the analyzer on its executor as a YUV_420_888 ImageProxy. With STRATEGY_KEEP_ONLY_LATEST (the
// default and the only strategy), frames that come while the analyzer still holds an unclosed one are dropped.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.media.Image;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;

    private final AtomicBoolean analyzing = new AtomicBoolean();
    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis() {
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    void onFrame(Bitmap picture, Image image) {
        final Analyzer current = analyzer;
        if (current == null || !analyzing.compareAndSet(false, true)) {
            return;
        }
        final ImageProxy proxy = new ImageProxy() {
            private boolean closed;

            @Override
            public int getWidth() {
                return image.getWidth();
            }

            @Override
            public int getHeight() {
                return image.getHeight();
            }

            @Override
            public Image getImage() {
                return image;
            }

            @Override
            public ImageInfo getImageInfo() {
                // The stand-in sensor is upright: frames need no turn, whatever the target rotation.
                return () -> 0;
            }

            @Override
            public synchronized void close() {
                if (!closed) {
                    closed = true;
                    image.close();
                    analyzing.set(false);
                }
            }
        };
        executor.execute(() -> current.analyze(proxy));
    }

    public static final class Builder {

        /**
         * These setters ignore their arguments; frames always come as YUV_420_888, latest only.
         */
        public Builder setOutputImageFormat(int outputImageFormat) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
