// Stand-in for CameraX's ResolutionSelector (androidx.camera:camera-core, not served): the stand-in camera has a
// single frame size, so the selector holds the strategy and selects nothing.
package androidx.camera.core.resolutionselector;

public final class ResolutionSelector {
    private ResolutionSelector() {
    }

    public static final class Builder {
        public Builder setAspectRatioStrategy(AspectRatioStrategy strategy) {
            return this;
        }

        public ResolutionSelector build() {
            return new ResolutionSelector();
        }
    }
}
