package com.lanvenor.ivs.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenor.ivs.Config;
import com.lanvenor.ivs.R;
import com.lanvenor.ivs.models.Session;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.views.CameraPreview;
import com.lanvenor.ivs.views.ToolbarView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Walks the user through one photo per entry of Config.fasi, in order. faseCorrente is the index
 * of the phase being shot, and it only advances when a photo is accepted.
 */
public class PhotoActivity extends AbstractActivity {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private static final String TAG = "PhotoActivity";

    protected Camera mCamera;
    protected CameraPreview photo_preview;

    protected RelativeLayout photo_takepicture;
    protected int faseCorrente = 0;
    /**
     * Blocks a second capture while one is in flight. Every path that ends a capture (a failed
     * focus, a photo that could not be saved, or either dialog button) sets it back to false.
     */
    protected boolean isWorking = false;
    protected File pictureFile;
    protected boolean firstRun = true;

    protected int overlayWidth;
    protected int overlayHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);
        layoutId = R.id.photo_view;
        ToolbarView toolbar = (ToolbarView) findViewById(R.id.photo_toolbar);

        photo_takepicture = (RelativeLayout) findViewById(R.id.photo_takepicture);
        LinearLayout photo_preview_container = (LinearLayout) findViewById(R.id.photo_preview_container);
        TextView photo_currentSecion = (TextView) findViewById(R.id.photo_currentSecion);
        ImageView help_button = (ImageView) findViewById(R.id.help_button);
        toolbar.setCurrentSection(this.getClass());

        photo_takepicture.setClickable(true);
        photo_takepicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _takePicture();
            }
        });
        // An alpha of 192 out of 255 leaves the shutter button about 75% opaque over the preview.
        photo_takepicture.getBackground().setAlpha(192);

        if(!checkCameraHardware(getApplicationContext())){
            Toast t = Toast.makeText(getApplicationContext(),getResources().getString(R.string.camera_error),Toast.LENGTH_LONG);
            t.show();
        } else {

            mCamera = getCameraInstance();
            if (mCamera == null) {
                (new AlertDialog.Builder(this))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getResources().getString(R.string.attenzione))
                        .setMessage(getString(R.string.camera_access_error))
                        .show();
            }

            photo_preview = new CameraPreview(getApplicationContext(), mCamera);
            photo_preview_container.addView(photo_preview);

            // The label starts at the first phase, index 0.
            photo_currentSecion.setText(getResources().getString(R.string.scatta_foto) + " " + Config.fasi.get(faseCorrente));
            firstRun = false;

            help_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHelp();
                }
            });

        }

    }

    /**
     * Does nothing while isWorking is set or without a camera. Where autofocus exists, the shot is
     * taken only after a successful focus; a failed focus just re-enables the button.
     */
    protected void _takePicture(){
        if(!isWorking && mCamera != null) {
            isWorking = true;
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            _cameraTakePicture();
                        } else {
                            isWorking = false;
                        }
                    }
                });
            } else {
                _cameraTakePicture();
            }
        }
    }

    /**
     * takePicture stops the camera preview, so it stays frozen on the shot until a dialog answer
     * calls startPreview again.
     */
    protected void _cameraTakePicture(){
        mCamera.takePicture(null, null, null,
            new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {

                    // The overlay size is read here on the UI thread, before the JPEG bytes go to
                    // the background task.
                    ImageView photo_overlay = (ImageView)findViewById(R.id.photo_overlay);
                    overlayWidth = photo_overlay.getWidth();
                    overlayHeight = photo_overlay.getHeight();
                    new RotateAndSaveTask().execute(data);

                }
            }
        );
    }

    /**
     * Runs on the UI thread after the save task and asks whether to keep the photo. The last phase
     * gets a different message because accepting it leaves this screen.
     */
    protected void _imageChoosen(){
        if (pictureFile == null){
            Log.d(TAG, "Error creating media file, check storage permissions: ");
            // nessuna foto da confermare: si torna all'anteprima per un nuovo scatto
            isWorking = false;
            if(mCamera != null)
                mCamera.startPreview();
            return;
        }

        String messageText = getResources().getString(R.string.next_photo_message);
        if(faseCorrente + 1 == Config.fasi.size())
            messageText = getResources().getString(R.string.move_to_ruler);

        (new AlertDialog.Builder(this))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getResources().getString(R.string.photo_taken))
                .setMessage(messageText)
                // only the two buttons end the capture
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(pictureFile != null) {
                            String imagePath = pictureFile.getAbsolutePath();
                            String fase = Config.fasi.get(faseCorrente);
                            Session s = Registry.get_session();
                            if(s==null){
                                s = new Session();
                                Registry.set_session(s);
                            }
                            s.setPathForFase(fase, imagePath);
                            // The index advances only after the path is stored, so the path is
                            // saved under the phase just shot.
                            faseCorrente++;
                            // After the last phase the activity finishes, and onPause then
                            // releases the camera.
                            if(faseCorrente == Config.fasi.size()) {
                                Intent i = new Intent(getApplicationContext(), HelpActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                TextView photo_currentSecion = (TextView) findViewById(R.id.photo_currentSecion);
                                photo_currentSecion.setText(getResources().getString(R.string.scatta_foto) + " " + Config.fasi.get(faseCorrente));
                                if(mCamera != null)
                                    mCamera.startPreview();
                            }

                        }
                        isWorking = false;
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Rejecting deletes the saved file and retakes the same phase, since
                        // faseCorrente is unchanged.
                        if(pictureFile != null && pictureFile.exists())
                            pictureFile.delete();

                        if(mCamera != null)
                            mCamera.startPreview();
                        isWorking = false;
                    }
                })
                .show();
    }

    /**
     * Off the UI thread, decodes the capture at reduced size, rotates it and writes it to a new
     * file. onPostExecute calls _imageChoosen whatever the result, with no file when it failed.
     */
    public class RotateAndSaveTask extends AsyncTask<byte[], Void, Boolean> {

        private Bitmap rotateBitmap;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(byte[]... params) {

            byte[] data = params[0];

            BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
            sizeOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(data, 0, data.length, sizeOptions);
            Log.d("PhotoTakeView", "Bitmap is " + sizeOptions.outWidth + "x" + sizeOptions.outHeight);

            // Ridimensioniamo l'immagine alla larghezza massima del display.
            Display display = getWindowManager().getDefaultDisplay();
            Rect widthHeight = new Rect();
            display.getRectSize(widthHeight);
            int screenWidth = widthHeight.width();
            if (widthHeight.width() > Config.MAX_IMAGE_WIDTH)
                screenWidth = Config.MAX_IMAGE_WIDTH;
            // This is integer division, and the width is capped at 480. A 1920-wide photo on a
            // 1080-wide screen gives 1920 / 480 = 4, so it decodes 480 px wide. A photo narrower
            // than 480 gives 0, which BitmapFactory treats as 1.
            float widthSampling = sizeOptions.outWidth / screenWidth;

            // prepariamo la bitmap
            sizeOptions.inJustDecodeBounds = false;
            sizeOptions.inSampleSize = (int) widthSampling;
            Log.d("PhotoTakeView", "Sample size = " + sizeOptions.inSampleSize);
            Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, sizeOptions); // load sampled!

            // ri-orientiamo dell'immagine
            Matrix matrix = new Matrix();
            // The rotation is always 90 degrees, whatever the device orientation.
            matrix.postRotate(90); // rotate by 90 degrees

            // with a single camera, mirror the image
            if(Camera.getNumberOfCameras() == 1) {
                // preScale puts the flip before the rotation, so the image is mirrored left to
                // right in its own frame and then turned.
                matrix.preScale(-1.0f, 1.0f); // flip horizontal
            }

            rotateBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

                // salviamo l'immagine con nome univoco, utilizzando la classe File():
                try {
                    // pictureFile is written here on the background thread and read later by
                    // _imageChoosen on the UI thread.
                    pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                    if (pictureFile == null) {
                        return false;
                    }
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.close();
                    // Both bitmaps are recycled only after a successful write. On the early return
                    // or an exception they are left to the garbage collector.
                    rotateBitmap.recycle();
                    originalBitmap.recycle();
                    System.gc();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // a file that could not be written is not offered
            if (!result)
                pictureFile = null;
            _imageChoosen();
        }
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){

        // Returns null when the directory cannot be created or when the type is neither image nor
        // video.
        File mediaFile = null;

        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IVS");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("IVS", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // File names have one-second resolution, so two captures within the same second map to the
        // same file and the later one overwrites it.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /** Check if this device has a camera */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance(){
        // Camera.open() throws when the camera is in use or absent. This method returns null in
        // that case, so callers must check the result.
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            e.printStackTrace();
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause released the camera: it is opened again and handed to a new preview
        if(mCamera == null && photo_preview != null) {
            mCamera = getCameraInstance();
            LinearLayout photo_preview_container = (LinearLayout) findViewById(R.id.photo_preview_container);
            photo_preview_container.removeView(photo_preview);
            photo_preview = new CameraPreview(getApplicationContext(), mCamera);
            photo_preview_container.addView(photo_preview);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only one process can hold the camera, and releasing it on pause lets other apps open it.
        // The field is nulled so onDestroy does not release it a second time, and onResume opens
        // it again.
        if(mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The back key does nothing, so this screen is left only through the dialog flow.
     */
    @Override
    public void onBackPressed() {
    }
}
