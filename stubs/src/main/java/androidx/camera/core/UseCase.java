// Stand-in for CameraX's UseCase (androidx.camera:camera-core, not served): what a camera is bound with. The
// stand-in camera (CameraStandIn) hands each bound use case its frames.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.media.Image;

public abstract class UseCase {
    /** One frame of the bound camera: the picture, and the same as a YUV_420_888 image. */
    abstract void onFrame(Bitmap picture, Image image);

    /** The camera was unbound. */
    void onUnbound() {
    }
}
