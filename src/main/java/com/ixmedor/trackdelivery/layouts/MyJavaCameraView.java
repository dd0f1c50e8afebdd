/*
 * Controls a camera preview view's color effect, preview size and flash, and saves still pictures
 * to disk. Settings are changed by reading Camera.Parameters, changing them and writing them back.
 * takePicture stores the target file name and detaches the preview callback before capturing. The
 * result arrives in onPictureTaken on this same object, which restarts the preview, reattaches
 * this view and writes the image as PNG under a Frames folder. Every method goes through mCamera,
 * so the camera must be connected first.
 */
package com.ixmedor.trackdelivery.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.ixmedor.trackdelivery.DinaActivity;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MyJavaCameraView extends JavaCameraViewAlt implements Camera.PictureCallback {

    /**
     * Set by takePicture and read by onPictureTaken, so one capture should finish before the next
     * call changes it.
     */
    private String mPictureFileName;

    public MyJavaCameraView(Context context, AttributeSet attrs) {
	    super(context, attrs);
    }

    public List<String> getEffectList() {
        return mCamera.getParameters().getSupportedColorEffects();
    }

    public boolean isEffectSupported() {
        return (mCamera.getParameters().getColorEffect() != null);
    }

    public String getEffect() {
        return mCamera.getParameters().getColorEffect();
    }

    /**
     * Parameter changes reach the camera only through setParameters, which is why this method and
     * both flash methods get, modify and then set.
     */
    public void setEffect(String effect) {
        Camera.Parameters params = mCamera.getParameters();
        params.setColorEffect(effect);
        mCamera.setParameters(params);
    }

    public List<Camera.Size> getResolutionList() {
        return mCamera.getParameters().getSupportedPreviewSizes();
    }

    /**
     * Stores the size in mMaxWidth and mMaxHeight between disconnect and reconnect, so later
     * reconnects keep it. The int overload below passes its size only to this one connect and
     * leaves those fields unchanged.
     */
    public void setResolution(Camera.Size resolution) {
        disconnectCamera();
        mMaxHeight = resolution.height;
        mMaxWidth = resolution.width;
        connectCamera(mMaxWidth, mMaxHeight);
    }

    public void setResolution(int width, int height){
        disconnectCamera();
        connectCamera(width, height);
    }

    public Camera.Size getResolution() {
        return mCamera.getParameters().getPreviewSize();
    }

    public void takePicture(final String fileName) {
        LogManager.getInstance().logInfo("Realizando foto");

        mPictureFileName = fileName;
	    // Stops preview frames from reaching this view during capture; onPictureTaken reattaches
	    // it.
	    mCamera.setPreviewCallback(null);

        // PictureCallback is implemented by the current class
        mCamera.takePicture(null, null, this);
    }

    /**
     * Receives the JPEG bytes, because this object is passed as the third callback of takePicture.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        LogManager.getInstance().logInfo( "Guardando foto en archivo");

        // The camera preview was automatically stopped. Start it again.
        mCamera.startPreview();
        mCamera.setPreviewCallback(this);

        // Write the image in a file
        File dirFrames = new File(DinaActivity.getDirExternal("IxmeDorTrack&Delivery"), "Frames");
        // mkdir creates only the last folder, so if the external base directory is missing,
        // nothing is written.
        if(dirFrames.exists()||dirFrames.mkdir()) {
            try {
                File fileConstancia = new File(dirFrames, mPictureFileName);
                FileOutputStream fos = new FileOutputStream(fileConstancia);
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                Log.i("IxmeDorTrack&Delivery","width: "+bmp.getWidth() +", height: "+bmp.getHeight() +" "+data.length);
                // PNG is lossless, so the quality value 50 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 50, fos);

                fos.flush();
                fos.close();
            } catch (Exception e) {
                Log.e("IxmeDorTrack&Delivery", "Error guardando foto", e);
            }
        }
    }

    public void turnOffTheFlash() {
        Camera.Parameters p = mCamera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(p);
    }

    /**
     * Torch mode keeps the LED lit continuously, not only at capture time.
     */
    public void turnOnTheFlash() {
        Camera.Parameters p = mCamera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(p);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    return super.onTouchEvent(event);
    }

    public Camera getCamera(){
        return mCamera;
    }
}
