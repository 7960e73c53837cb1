// Stand-in for CameraX's ImageProxy (androidx.camera:camera-core, not served): a frame handed to an analyzer, which
// closes it when done.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
