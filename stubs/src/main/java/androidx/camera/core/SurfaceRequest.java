// Stand-in for CameraX's SurfaceRequest (androidx.camera:camera-core, not served): a bound Preview asks its surface
// provider for somewhere to show the camera's frames. Here the frames are pictures, and the provider (PreviewView)
// takes them through setPictureConsumer.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Size;

import androidx.core.util.Consumer;

public final class SurfaceRequest {
    private final Size resolution;
    private Consumer<Bitmap> pictureConsumer;

    SurfaceRequest(Size resolution) {
        this.resolution = resolution;
    }

    public Size getResolution() {
        return resolution;
    }

    /** The stand-in's surface: each frame of the camera goes to this consumer, on the main thread. */
    public void setPictureConsumer(Consumer<Bitmap> pictureConsumer) {
        this.pictureConsumer = pictureConsumer;
    }

    void show(Bitmap picture) {
        if (pictureConsumer != null) {
            pictureConsumer.accept(picture);
        }
    }
}
