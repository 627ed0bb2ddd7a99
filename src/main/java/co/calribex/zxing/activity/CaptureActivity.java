/*
 * Scans QR codes from the back camera. onCreate asks for the camera permission. The camera opens
 * from surfaceCreated or from a granted permission, whichever comes last, because openCamera needs
 * both and ignores every earlier call. Each preview frame goes to the QR reader. The first frame
 * that decodes releases the camera and returns its text, while surfaceDestroyed or any failure to
 * open releases the camera too.
 */
package co.calribex.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import co.calribex.webapp.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

/**
 * QR scanner: shows the back camera's preview, decodes each preview frame (NV21, whose first
 * width*height bytes are the luminance plane) and returns the text with RESULT_OK under "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves every frame and is reset after each decode attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, because openCamera must not attach a
     * preview to a surface that does not exist.
     */
    private boolean surfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_capture);
        ((SurfaceView) findViewById(R.id.sv_capture)).getHolder().addCallback(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult. If the permission is already
            // granted, surfaceCreated opens the camera alone.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults counts as a refusal and closes the scanner.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // If the surface is not created yet, this returns early and surfaceCreated opens the
            // camera later.
            openCamera(((SurfaceView) findViewById(R.id.sv_capture)).getHolder());
        } else {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    /**
     * Opens the camera once both the surface and the permission are there.
     */
    private void openCamera(SurfaceHolder holder) {
        // Both surfaceCreated and the permission grant call this, and the second call finds the
        // camera already set.
        if (camera != null || !surfaceReady
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is set only where the device lists it, so devices without
            // it keep their default mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // onPreviewFrame uses this size to cut the luminance plane out of each frame.
            previewSize = camera.getParameters().getPreviewSize();
            // This turns only the on-screen preview to portrait, and frames handed to
            // onPreviewFrame keep the sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // No camera, or it is in use elsewhere.
            releaseCamera();
            // Finishing without setResult gives the caller RESULT_CANCELED.
            finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before the camera stops, so no frame reaches onPreviewFrame
            // after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is the crop area, so for a 640x480 preview the first 307200 bytes are
        // read as grayscale and the chroma bytes after them are ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Releasing first clears the preview callback, so later frames stop calling back here.
            releaseCamera();
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
        } finally {
            // Runs after success and after failure, so each frame starts from a fresh reader.
            reader.reset();
        }
    }
}
