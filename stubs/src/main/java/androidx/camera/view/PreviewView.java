// Stand-in for CameraX's PreviewView (androidx.camera:camera-view, not served): a view that shows the frames of the
// Preview it is the surface provider of (the stand-in camera's pictures, centre-cropped), and gives the one shown.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    private final ImageView pictureView;
    private Bitmap shown;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(pictureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return request -> request.setPictureConsumer(picture -> {
            shown = picture;
            pictureView.setImageBitmap(picture);
        });
    }

    /** The frame on show, or null before the first one. */
    public Bitmap getBitmap() {
        // The whole frame, not cropped to the view as CameraX's getBitmap gives it.
        return shown == null ? null : shown.copy(Bitmap.Config.ARGB_8888, false);
    }
}
