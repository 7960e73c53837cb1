// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle, not served). The cameras are the
// platform's (CameraManager's list, by lens facing); a bound one is the stand-in device of
// androidx.camera.core.CameraStandIn, which hands the use cases its frames while the lifecycle owner is started.
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraStandIn;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Arrays;

public final class ProcessCameraProvider {
    private final Context context;

    private ProcessCameraProvider(Context context) {
        this.context = context;
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        final ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        // The future is resolved before it is returned, where CameraX's completes only once camera
        // initialisation ends.
        future.set(new ProcessCameraProvider(context.getApplicationContext()));
        return future;
    }

    public boolean hasCamera(CameraSelector cameraSelector) {
        final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                final Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == cameraSelector.getLensFacing()) {
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            // An access error gives false here, where CameraX's hasCamera throws
            // CameraInfoUnavailableException.
            return false;
        }
        return false;
    }

    /**
     * This returns nothing, where CameraX's bindToLifecycle returns the bound Camera.
     */
    public void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        if (!hasCamera(cameraSelector)) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        CameraStandIn.bind(lifecycleOwner, Arrays.asList(useCases));
    }

    public void unbindAll() {
        CameraStandIn.unbindAll();
    }
}
