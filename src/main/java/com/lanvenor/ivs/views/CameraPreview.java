/*
 * Ties a Camera's preview to this view's surface through the SurfaceHolder callback registered in
 * the constructor. Creation of the surface starts the preview, destruction stops it, and size
 * changes are ignored.
 */
package com.lanvenor.ivs.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview once its surface exists; a null camera leaves it empty.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        // Without this registration none of the three callbacks below would ever be called.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null camera means none was opened: nothing is drawn, and surfaceDestroyed skips it
        // too.
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // PhotoActivity may already have released the camera in onPause
        try {
            if (mCamera != null) mCamera.stopPreview();
        } catch (RuntimeException e) {
            Log.d("CameraPreview", "Camera already released");
        }
    }
}
