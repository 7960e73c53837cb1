// Stand-in for CameraX's Preview use case (androidx.camera:camera-core, not served): the bound camera's frames go
// to the surface that the surface provider gives for the request made on the first frame.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Size;

import androidx.camera.core.resolutionselector.ResolutionSelector;

public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;
    private SurfaceRequest request;

    private Preview() {
    }

    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        request = null;
    }

    @Override
    void onFrame(Bitmap picture, Image image) {
        if (surfaceProvider == null) {
            return;
        }
        if (request == null) {
            request = new SurfaceRequest(new Size(picture.getWidth(), picture.getHeight()));
            surfaceProvider.onSurfaceRequested(request);
        }
        request.show(picture);
    }

    @Override
    void onUnbound() {
        request = null;
    }

    public static final class Builder {
        /** The stand-in camera has one size, so the selector is kept but chooses nothing. */
        public Builder setResolutionSelector(ResolutionSelector resolutionSelector) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
