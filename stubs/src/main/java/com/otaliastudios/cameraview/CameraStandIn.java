// Stand-in for the camera device behind otaliastudios' CameraView (served): a camera is a device,
// and this host has none, so the view's engine never opens one. As the engine would, this hands a
// CameraView the preview frames and the taken pictures that a run makes, through the view's own
// dispatch: frames go to its frame processors, pictures to its camera listeners.
package com.otaliastudios.cameraview;

import android.media.Image;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ImageFrameManager;
import com.otaliastudios.cameraview.size.Size;

public final class CameraStandIn {

    private CameraStandIn() {
    }

    /** A preview frame, as the Camera2 engine delivers it: an android.media.Image. */
    public static void deliverFrame(CameraView view, Image image) {
        final ImageFrameManager frames = new ImageFrameManager(1);
        final Angles angles = new Angles();
        angles.setSensorOffset(Facing.BACK, 0);
        frames.setUp(image.getFormat(), new Size(image.getWidth(), image.getHeight()), angles);
        view.mCameraCallbacks.dispatchFrame(frames.getFrame(image, System.currentTimeMillis()));
    }

    /** A taken picture, as JPEG data. */
    public static void deliverPicture(CameraView view, byte[] jpeg, int width, int height) {
        final PictureResult.Stub stub = new PictureResult.Stub();
        stub.data = jpeg;
        stub.size = new Size(width, height);
        stub.format = PictureFormat.JPEG;
        stub.facing = Facing.BACK;
        view.mCameraCallbacks.dispatchOnPictureTaken(stub);
    }
}
