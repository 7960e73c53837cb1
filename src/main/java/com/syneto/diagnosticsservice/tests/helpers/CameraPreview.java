package com.syneto.diagnosticsservice.tests.helpers;

import android.content.Context;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syneto.diagnosticsservice.R;
import com.syneto.helpermodule.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;

/**
 * A view that shows the camera preview and scans barcodes from the analyzed frames.
 */
public class CameraPreview extends ViewGroup {

    private PreviewView previewView;
    private ProcessCameraProvider cameraProvider;
    private ResultHandler mResultHandler;
    /**
     * Set once the use cases have been bound; pause() and initializeCameraPreview() both depend on
     * it, and startCamera() clears it so a camera started again after pause() is bound again.
     */
    private boolean cameraProvidderInitializied = false;


    public CameraPreview(Context context) {
        super(context);
        initializeContent();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeContent();
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeContent();
    }

    /**
     * Unbinds every CameraX use case, but only after a bind has happened; before that
     * cameraProvider may still be null while the provider future is pending.
     */
    public void pause(){
        if(cameraProvider != null && cameraProvidderInitializied){
            cameraProvider.unbindAll();
        }
    }

    public interface ResultHandler {
        void handleResult(String result);
    }

    public interface ExceptionHandler {
        void onException(Exception exception);
    }

    private void initializeContent() {
        previewView = new PreviewView(getContext());
        ViewGroup.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        previewView.setLayoutParams(layoutParams);
        addView(previewView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offsetX = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(0, 0);
            getChildAt(i).layout(offsetX, 0, offsetX + r - l, b - t);
            offsetX += r - l;
        }
    }

    /**
     * Asynchronous: the camera is bound later on the main thread, once the provider future
     * completes. Failures to get the provider go to exceptionHandler, which must not be null.
     */
    public void startCamera(boolean useFrontCamera, LifecycleOwner lifecycleOwner, ExceptionHandler exceptionHandler) {
        setBackgroundColor(getResources().getColor(R.color.dgslibrary_primary));
        previewView.setBackgroundColor(getResources().getColor(R.color.dgslibrary_test_result_warning));
        cameraProvidderInitializied = false;
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(getContext());
        cameraProviderFuture.addListener(() -> {
            try {
                // The future has already completed here, so get() returns at once rather than
                // blocking the main thread.
                ProcessCameraProvider cameraProvider =
                        ProcessCameraProvider.getInstance(getContext()).get();
                this.cameraProvider = cameraProvider;
                bindCameraUseCases(useFrontCamera, lifecycleOwner);
            } catch (ExecutionException | InterruptedException e) {
                exceptionHandler.onException(e);
            }
        }, ContextCompat.getMainExecutor(getContext()));
    }

    public void setResultHandler(ResultHandler mResultHandler) {
        this.mResultHandler = mResultHandler;
    }

    private void bindCameraUseCases(boolean useFrontCamera, LifecycleOwner lifecycleOwner) {

        int cameraFacing = !useFrontCamera ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;

        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(cameraFacing).build();

        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // This first attempt binds nothing while the preview has no display yet; the pre-draw
        // retry below covers that case.
        initializeCameraPreview(lifecycleOwner, cameraSelector, preview);

        // need to wait until we have all the info set up.
        previewView.getViewTreeObserver().addOnPreDrawListener(() -> {
            // Posting moves the bind out of the pre-draw pass. The listener is never removed, so
            // it posts on every frame, and the initialized flag turns every call after a bind
            // into a no-op until startCamera() clears it.
            new Handler(Looper.getMainLooper()).post(() -> {
                initializeCameraPreview(lifecycleOwner, cameraSelector, preview);
            });
            // Returning true lets the current frame draw.
            return true;
        });
    }

    /**
     * synchronized, together with the flag, lets only one of the direct call and the posted calls
     * bind. Needs a non-null display, because the analyzer's target rotation is read from it.
     */
    private synchronized void initializeCameraPreview(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, Preview preview) {
        // we may be called multiple times and we won't know which one will execute first.
        // We need to make sure this function is executed only once.
        if (!cameraProvidderInitializied && previewView.getDisplay() != null) {
            cameraProvidderInitializied = true;
            Log.d("bindCameraUseCases","display has value");
            ImageAnalysis imageAnalysis =
                    new ImageAnalysis.Builder()
                            .setTargetRotation(previewView.getDisplay().getRotation())
                            .build();
            // Frames are analyzed on the main executor. A frame that arrives with no ResultHandler
            // set is never passed to processImageProxy, so it is closed here instead.
            imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(getContext()), image -> {
                if (this.mResultHandler != null) {
                    processImageProxy(image);
                } else {
                    image.close();
                }
            });
            // Clears any earlier binding so the same use cases are not bound twice to this
            // provider.
            cameraProvider.unbindAll();
            try {
                cameraProvider.bindToLifecycle(
                        lifecycleOwner,
                        cameraSelector,
                        preview,
                        imageAnalysis);
            } catch (IllegalArgumentException e) {
                Log.e("CameraPreview", "initializeCameraPreview()", "IllegalArgumentException = " + e);
            }
        }
    }



    /**
     * Decodes one frame. A new reader is created for every frame. A frame with no barcode throws
     * NotFoundException and is ignored, so the handler only receives successful decodes.
     */
    private void processImageProxy(ImageProxy imageProxy) {

        Image image = imageProxy.getImage();

        if (image != null) {
            PlanarYUVLuminanceSource source = getLuminanceSource(image);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

            try {
                MultiFormatReader multiFormatReader = new MultiFormatReader();
                Result result = multiFormatReader.decode(bitmap);
                String scannedData = result.getText();
                Log.d("CameraPreview", "Scanned barcode: " + scannedData);

                if(scannedData != null){
                    this.mResultHandler.handleResult(scannedData);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("CameraPreview", "processImageProxy()", "ArrayIndexOutOfBoundsException = " + e);
            } catch (NotFoundException e1) {
                // nothing needs to be done
            } finally{
                // Closes the underlying Image as well; the proxy is then closed below in every
                // case, including when getImage() returned null.
                image.close();
            }
        }

        imageProxy.close();
    }

    /**
     * Uses only plane 0, the Y (luminance) plane of the YUV frame, as a width x height grid with
     * no crop. The row stride is used as the data width, so padded rows stay aligned.
     */
    private PlanarYUVLuminanceSource getLuminanceSource(Image image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        return new PlanarYUVLuminanceSource(
                bytes,
                image.getPlanes()[0].getRowStride(),
                image.getHeight(),
                0,
                0,
                image.getWidth(),
                image.getHeight(),
                false);
    }
}
