package com.ixmedor.trackdelivery.layouts;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.android.JavaCameraView;

/**
 * Base de MyJavaCameraView: la vista de cámara de OpenCV (API android.hardware.Camera). De ella
 * hereda mCamera, mMaxWidth/mMaxHeight, connectCamera/disconnectCamera y el PreviewCallback.
 */
public class JavaCameraViewAlt extends JavaCameraView {

    public JavaCameraViewAlt(Context context, AttributeSet attrs) {
        super(context, attrs);
        // La aplicación pide el permiso CAMERA al entrar; sin esto enableView() no abre la cámara
        setCameraPermissionGranted();
    }
}
