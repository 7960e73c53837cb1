/*
 * Looks up the numeric ID of a camera by the way its lens faces. It walks the camera2
 * CameraManager's list of cameras, reads each camera's LENS_FACING characteristic, and returns the
 * first ID that matches.
 */
package com.syneto.diagnosticsservice.tests.helpers;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class CameraUtils {

    /**
     * These values are this class's own codes for the cameraFacing argument, not the camera2
     * LENS_FACING values; the loop below maps each one to its camera2 value.
     */
    public static final int CAMERA_FACING_BACK = 0x00000000;
    public static final int CAMERA_FACING_FRONT = 0x00000001;

    /**
     * Returns -1 when the camera service is null, no camera faces the requested way, or
     * cameraFacing is neither constant. A camera ID that is not a plain integer makes parseInt
     * throw; the catch below logs that and rethrows it.
     */
    public static int getCameraID(Context context, int cameraFacing) throws Exception {
        try {
            CameraManager mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            int camId = -1;

            if (mCameraManager != null) {
                for (String cameraId : mCameraManager.getCameraIdList()) {
                    CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(cameraId);
                    Integer cOrientation = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                    if (cameraFacing == CAMERA_FACING_BACK) {
                        if (cOrientation != null && cOrientation.equals(CameraCharacteristics.LENS_FACING_BACK)) {
                            camId = Integer.parseInt(cameraId);
                            break;
                        }
                    } else if (cameraFacing == CAMERA_FACING_FRONT){
                        if (cOrientation != null && cOrientation.equals(CameraCharacteristics.LENS_FACING_FRONT)) {
                            camId = Integer.parseInt(cameraId);
                            break;
                        }
                    }
                }
            }
            return camId;
        } catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }
}
