/*
 * Runs a camera screen that looks for a printed stamp or label framed by square corner marks and
 * then reads a Code 128 barcode from inside that frame. Each preview frame is dimmed outside a
 * central horizontal band. Every other eligible frame is copied to a worker thread that checks the
 * band for blur and overexposure, finds the corner marks, checks that they form right angles and
 * straightens the enclosed region. A second thread decodes the barcode and compares it with the
 * shipment code passed in the intent. On a match the straightened region is written to storage and
 * its path is returned as the activity result. The boolean flags, the corner points and matClone
 * are shared between the camera callback thread, the worker threads and the UI thread.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.layouts.MyJavaCameraView;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

/**
 * Receives preview frames through CvCameraViewListener2 and returns each processed frame to the
 * view for display. The activity ends through setResult plus finish on three paths: a matching
 * barcode, a manual save, or the irregular-stamp button.
 */
public class CapturaSelloActivity extends DinaActivity implements CameraBridgeViewBase.CvCameraViewListener2 {
    /**
     * Target width used in buscaMarcas when the cropped band is 2600 px wide or more; the height
     * is scaled by the same factor.
     */
    public static int scaleSource = 2000;
    public static int thresholdMax = 255;
    public static int thresholdMin = 110;

    /**
     * Both values come from the launching intent's extras: the GUID names the saved image file and
     * the DB lookup, and the shipment code is the value the decoded barcode must equal.
     */
    private String strGuid;
    private String strEnvio;
    /**
     * When false, the irregular-stamp button is hidden, so the user can leave only with a matching
     * barcode, a manual save or back.
     */
    private boolean boPermiteSelloIrr;

    /**
     * Pipeline state: marks are searched only while both boBuscandoMarcas and boMarcasEncontadas
     * are false, and a barcode thread starts only while boBuscandoCodigo and boCodigoCorrecto are
     * false.
     */
    private boolean boBuscandoMarcas;
    private boolean boBuscandoCodigo;
    private boolean boMarcasEncontadas;
    private boolean boCodigoCorrecto;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * matOriginal is the current RGBA frame returned to the view. matClone is the central band cut
     * out by the worker and then reused by the barcode thread.
     */
    private Mat matOriginal, matClone;
    private MyJavaCameraView mOpenCvCameraView;

    /**
     * Holds the last started worker; procesaMat uses null versus non-null to alternate between
     * starting a worker and skipping a frame.
     */
    private Thread hilo;

    /**
     * Image file written by generaImagen or creaImagenLog; it is set to null when writing fails
     * and deleted on back or on the irregular-stamp path.
     */
    private File imagen;

    /**
     * Last bitmap built by matToBitmap; generaImagen reads it, so matToBitmap must run before an
     * image can be saved.
     */
    private Bitmap bmpTemp;

    private Configuracion cfg;

    private ImageView iv_sello_encontrado, iv_flash_camara;
    private TextView tv_progress_codigo, tv_progress_marcas;
    private ProgressBar pb_codigo, pb_marcas;
    private RelativeLayout layout_progreso_codigo, layout_progreso_marcas;

    private Scalar colorGrid = new Scalar(0.0, 255.0, 30.0);
    private Scalar colorGridError = new Scalar(0.0, 30.0, 255.0);

    /**
     * Reads the intent extras, wires the buttons and picks the first screen. getExtras() must not
     * be null, because its result is dereferenced directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogManager.getInstance().logInfo("Abriendo CapturaSelloActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captura_sello);

        cfg = getConfiguracion();
        boCodigoCorrecto = false;
        boMarcasEncontadas = false;
        strEnvio = getIntent().getExtras().getString("envio");
        strGuid = getIntent().getExtras().getString("guid");
        // A missing flag counts as allowed.
        boPermiteSelloIrr = getIntent().getExtras().getBoolean("boPermiteSelloIrr", true);
        LogManager.getInstance().logInfo("Buscando marcas de " + strEnvio);

        iv_flash_camara = findViewById(R.id.iv_flash_camara);
        iv_sello_encontrado = findViewById(R.id.iv_sello_encontrado);

        layout_progreso_codigo = findViewById(R.id.layout_progreso_codigo);
        layout_progreso_marcas = findViewById(R.id.layout_progreso_marcas);

        tv_progress_codigo = findViewById(R.id.tv_progress_codigo);
        tv_progress_marcas = findViewById(R.id.tv_progress_marcas);

        pb_marcas = findViewById(R.id.pb_marcas);
        pb_codigo = findViewById(R.id.pb_codigo);

        findViewById(R.id.iv_guardar_sello).setVisibility(View.GONE);

        CheckBox chMostrarMuestra = findViewById(R.id.ch_oculta_ayuda);
        chMostrarMuestra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the checkbox state in the configuration, so the next launch starts on the
                // camera instead of the help screen.
                cfg.setOcultaSugerenciaSello(((CheckBox)findViewById(R.id.ch_oculta_ayuda)).isChecked());
            }
        });

        mOpenCvCameraView = this.findViewById(R.id.captura_sello_activity_jsv);
        mOpenCvCameraView.setCvCameraViewListener(this);

        // The help sample and the camera are shown one at a time; the help buttons swap them the
        // same way.
        if(!cfg.isOcultaSugerenciaSello()) {
            findViewById(R.id.layout_sello_ejemplo).setVisibility(View.VISIBLE);
            mOpenCvCameraView.setVisibility(View.GONE);
        } else {
            mOpenCvCameraView.setVisibility(View.VISIBLE);
        }

        ((CheckBox)findViewById(R.id.ch_oculta_ayuda)).setChecked(cfg.isOcultaSugerenciaSello());

        mOpenCvCameraView.setFocusable(true);
        mOpenCvCameraView.setFocusableInTouchMode(true);

        if(boPermiteSelloIrr)
            findViewById(R.id.iv_sello_irregular).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSelloIrregular(view);
            }
        });
        else
            findViewById(R.id.iv_sello_irregular).setVisibility(View.GONE);

        findViewById(R.id.iv_flash_camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSwitchFlash(view);
            }
        });

        findViewById(R.id.iv_ayuda_camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnMuestraAyuda(view);
            }
        });

        findViewById(R.id.entendido).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOcultaAyuda(view);
            }
        });

        // Its onReceive only logs the action; it is unregistered in onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();

        // Registration and unregistration go through the same LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera view is enabled only when the OpenCV native library loads; otherwise only a
        // log line is written and the preview stays off.
        if(OpenCVLoader.initDebug()) {
            LogManager.getInstance().logInfo("Libreria OpenCV encontrada.");
            mOpenCvCameraView.enableView();
        } else {
            LogManager.getInstance().logInfo("Libreria OpenCV no encontrada. Inicializando");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    public void onBackPressed() {
        // Any partially written capture is deleted after the default back handling, so a cancelled
        // session leaves no image file.
        super.onBackPressed();
        LogManager.getInstance().logInfo("Cancelando captura marcas " + strEnvio + " " + strGuid);
        if (imagen!= null && imagen.exists()) {
            boolean deleted = imagen.delete();
            if(!deleted)
                LogManager.getInstance().logInfo("Captura no borrada");
        }
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        Display display = getWindowManager().getDefaultDisplay();
        try {
            // Asks for a preview at the screen size first; if the camera rejects it, the fallback
            // picks the largest supported preview that fits the screen.
            mOpenCvCameraView.setResolution(display.getWidth(), display.getHeight());
        } catch(Exception e){
            // Si la resolución de pantalla no es válida uso el mayor tamaño de previsualización soportado que quepa en ella
            Size frameSize = calculateCameraFrameSize(mOpenCvCameraView.getCamera().getParameters().getSupportedPreviewSizes(), new JavaCameraView.JavaCameraSizeAccessor(), display.getWidth(), display.getHeight());
            mOpenCvCameraView.setResolution((int)frameSize.width, (int)frameSize.height);
        }

        // Applies the saved flash setting once the camera is running; turning the torch on before
        // that point would have no camera to act on.
        switchFlash();
    }

    /**
     * Keeps a size only when both its sides fit the surface and neither side is smaller than the
     * current pick, so the list order affects the result. For example, with a 1080x1920 surface
     * and sizes 800x600 then 1024x500, 800x600 is kept and 1024x500 is skipped, because 500 is
     * less than 600.
     */
    protected Size calculateCameraFrameSize(List<?> supportedSizes, CameraBridgeViewBase.ListItemAccessor accessor, int surfaceWidth, int surfaceHeight) {
        int calculatedWidth = 0;
        int calculatedHeight = 0;

        for (Object size : supportedSizes) {
            int width = accessor.getWidth(size);
            int height = accessor.getHeight(size);

            if (width <= surfaceWidth && height <= surfaceHeight) {
                if (width >= calculatedWidth && height >= calculatedHeight) {
                    calculatedWidth = width;
                    calculatedHeight = height;
                }
            }
        }

        // Returns 0x0 when no supported size fits the surface.
        return new Size(calculatedWidth, calculatedHeight);
    }

    @Override
    public void onCameraViewStopped() {
        // Frees the native memory of the last frame and band when the preview stops.
        if (matOriginal!= null)
            matOriginal.release();

        if (matClone!= null)
            matClone.release();
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        matOriginal = inputFrame.rgba();
        // The kept band is 30% of the frame width tall, centred vertically. Frames no taller than
        // that band are not dimmed.
        int intBandaAlto = (int) (0.3*matOriginal.width());

        if(matOriginal.height() > intBandaAlto) {
            Mat overlay = matOriginal.clone();

            int intFaltaAlto = matOriginal.height() - intBandaAlto;
            // Example: a 1280x720 frame gives a band of 384, leftover 336, and strips 168 px tall
            // at rows 0 to 168 and 552 to 720.
            int intBandaVertical = intFaltaAlto/2;

            // A negative thickness makes OpenCV fill the rectangle, so the strips are solid grey
            // on the overlay copy.
            Imgproc.rectangle(overlay, new Point(0, 0), new Point(matOriginal.width(), intBandaVertical), new Scalar(128, 128, 128), -5);
            Imgproc.rectangle(overlay, new Point(0, matOriginal.height() - intBandaVertical), new Point(matOriginal.width(), matOriginal.height()), new Scalar(128, 128, 128), -5);

            double alpha = 0.8;
            // Blends 80% overlay with 20% frame. Outside the strips the overlay equals the frame,
            // so only the strips change, leaning toward grey, and the band matches what
            // buscaMarcas later crops.
            Core.addWeighted(overlay, alpha, matOriginal, 1 - alpha, 0, matOriginal);
            overlay.release();
        }

        try {
            // Runs on the camera thread; errors are logged so that the frame is still returned and
            // the preview keeps going.
            procesaMat();
        } catch (Exception e) {
            LogManager.getInstance().logError("Error al procesar la mat", e);
        }

        return matOriginal;
    }

    private void procesaMat() {
        // A worker starts only when hilo is null; the next eligible frame clears hilo instead, so
        // at most every second frame is sent for analysis. Nothing starts once the marks are
        // found.
        if(!boBuscandoMarcas && !boMarcasEncontadas) {
            if(hilo == null) {
                // The worker gets its own copy, taken here, because matOriginal is reassigned and
                // drawn on for every frame.
                final Mat matFrame = matOriginal.clone();
                hilo = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boBuscandoMarcas = true;
                        buscaMarcas(matFrame);
                        matFrame.release();
                        boBuscandoMarcas = false;
                    }
                });
                hilo.start();
            } else {
                // The worker thread sets boBuscandoMarcas itself, after it has started.
                hilo = null;
                Runtime.getRuntime().gc();
            }
        }
    }

    /**
     * Inverso de la energía del gradiente de la imagen: cuanto mayor es el valor, más borrosa está
     */
    private float calcBlurriness(Mat sourceImage) {
        // Sobel derivatives in x and y are stored as 16-bit signed values so that negative
        // gradients are not clipped. The squared L2 norms summed give the total gradient energy.
        Mat Gx = new Mat();
        Mat Gy = new Mat();
        Imgproc.Sobel(sourceImage, Gx, CvType.CV_16S, 1, 0);
        Imgproc.Sobel(sourceImage, Gy, CvType.CV_16S, 0, 1);

        double normGx = Core.norm(Gx);
        double normGy = Core.norm(Gy);

        double sumSq = normGx * normGx + normGy * normGy;

        // Divides the energy by the pixel count to get the mean energy per pixel, then inverts it.
        // The 1e-6 term keeps a flat image finite at 1e6 instead of dividing by zero. Example: a
        // mean energy of 20000 gives 5e-5.
        return (float)(1.0 / (sumSq / sourceImage.size().area() + 1e-6));
    }

    /**
     * Una foto quemada es aquella en la que los tonos oscuros suman menos de la cuarta parte de los más claros
     */
    private boolean esImagenBorrosaOQuemada() {
        // A blurriness above 6e-5 means a mean gradient energy below about 16667 per pixel, so the
        // frame is rejected as blurry.
        double limBlur = 0.000060d;

        boolean boBlurry = true;

        try {
            Mat grayClone = new Mat();
            Imgproc.cvtColor(matClone, grayClone, Imgproc.COLOR_BGR2GRAY);

            // Normalises to a width of 500 with the height scaled in integer math, so the limits
            // above do not depend on the camera resolution. Example: 2000x600 becomes 500x150.
            Imgproc.resize(grayClone, grayClone, new Size(500, 500 * matClone.height() / matClone.width()), 1,1, Imgproc.INTER_CUBIC);

            // An overexposed frame skips the blur test and its message. Only the blur test runs on
            // a histogram-equalised image.
            boolean boBurned = estaQuemada(grayClone);

            if(!boBurned) {
                Imgproc.equalizeHist(grayClone, grayClone);

                double blurriness = calcBlurriness(grayClone);

                if (blurriness > limBlur) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!((tv_progress_marcas).getText().toString().contains(getResources().getString(R.string.imagen_borrosa)))) {
                                (tv_progress_marcas).setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
                                (tv_progress_marcas).setText(getResources().getString(R.string.imagen_borrosa));
                            }
                        }
                    });
                }

                boBlurry = blurriness > limBlur;
                grayClone.release();
            }

            // True means the frame is unusable; the caller drops it before looking for marks.
            return boBlurry || boBurned;
        } catch (Exception e) {
            LogManager.getInstance().logError("Error ", e);
            LogManager.getInstance().logError(e.getMessage());
            // Any failure also counts as unusable, so a frame that cannot be checked is never
            // analysed.
            return true;
        }
    }

    private boolean estaQuemada(Mat mat) {
        List<Mat> images = new LinkedList<>();
        images.add(mat);
        Mat hist = new Mat();

        // Four bins, each 64 grey levels wide, over the range 0 to 255 (the upper bound 256 is
        // exclusive).
        MatOfFloat ranges = new MatOfFloat(0, 256);
        MatOfInt histSize = new MatOfInt(4);
        Imgproc.calcHist(images, new MatOfInt(0), new Mat(), hist, histSize, ranges);
        // Example: with 75000 pixels, 62000 in 192 to 255 and 13000 darker, 13000 is less than
        // 62000/4 = 15500, so the image counts as overexposed.
        return hist.get(0,0)[0] + hist.get(1,0)[0] + hist.get(2,0)[0] < hist.get(3, 0)[0] / 4d;
    }

    private void buscaMarcas(Mat matOriginal) {
        try {
            // Uses the same band geometry as onCameraFrame so that the analysed area matches the
            // undimmed part of the preview.
            int intBandaAlto = (int) (0.3*matOriginal.width());

            if(matOriginal.height() > intBandaAlto) {
                int intFaltaAlto = matOriginal.height() - intBandaAlto;
                int intBandaVertical = intFaltaAlto/2;

                // submat shares pixel memory with the worker's copy. A later resize replaces
                // matClone with a new allocation.
                matClone = matOriginal.submat(intBandaVertical, matOriginal.height() - intBandaVertical, 0, matOriginal.width());
            }

            // Pongo estos datos a vacío para que no recoja el anterior
            subArea = null;
            barcode = null;

            // Clearing the corners prevents points from an earlier frame from leaking into this
            // frame's corner assignment or into the barcode crop.
            TL = null;
            TR = null;
            BL = null;
            BR = null;

            Size sz = matClone.size();

            int scale = scaleSource;

            // Example: a 3000x900 band is resized to 2000x600. Smaller bands keep their size, so
            // the 25 to 40 px mark limits below apply to native pixels.
            if(sz.width >= 2600) {
                double newHeight = sz.height * scale / sz.width;
                Imgproc.resize(matClone, matClone, new Size(scale, newHeight), 1, 1, Imgproc.INTER_CUBIC);
            }

            // A rejected frame returns before the status text changes, so the blur message stays
            // visible.
            if(esImagenBorrosaOQuemada())
                return;

            if(!((tv_progress_marcas).getText().equals(getResources().getString(R.string.buscando_marcas)))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        (tv_progress_marcas).setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
                        (tv_progress_marcas).setText(getResources().getString(R.string.buscando_marcas));
                    }
                });
            }

            Mat matGray = new Mat();

            try {
                Imgproc.cvtColor(matClone, matGray, Imgproc.COLOR_BGR2GRAY);

                // A pixel becomes white when it is brighter than the mean of its 99x99
                // neighbourhood minus 15, which handles uneven lighting across the label.
                Imgproc.adaptiveThreshold(matGray, matGray, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 99, 15);

                List<MatOfPoint> lstCountours = new ArrayList<MatOfPoint>();
                Mat matHierarcy = new Mat();

                // With RETR_TREE each hierarchy entry holds next, previous, first child and parent
                // indices, read here as element 0,i.
                Imgproc.findContours(matGray, lstCountours, matHierarcy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE);

                int intAltura = matClone.width();
                int intAnchura = matClone.width();

                // Lista de rectangulos que considero marcas
                List<Rect> lstRects = new ArrayList<Rect>();
                List<Point> lstPuntos = new ArrayList<Point>();
                Rect rect;
                MatOfPoint matPoints;

                // Solo tengo en cuenta los contornos que no tienen hijos
                for (int i = 0; i < lstCountours.size(); i++) {
                    // Index 2 is the first child; -1 keeps only innermost contours, so a mark's
                    // own outline does not also count when it encloses another contour.
                    if (((int)matHierarcy.get(0,i)[2]) == -1) {
                        matPoints = lstCountours.get(i);
                        rect = Imgproc.boundingRect(matPoints);

                        // Taken together, the two ratio tests accept width/height between about
                        // 0.909 (1/1.1) and 1.1. Example: 30x32 gives 0.9375 and passes. Combined
                        // with the size tests, marks are roughly 25 to 44 px wide and at most 40
                        // px tall.
                        float aspectRatio = (float) rect.width/rect.height;
                        float aspectRatioInv = (float) rect.height/rect.width;

                        // Descarto los contornos de menos de 25 px de ancho o de más de 40 px de alto
                        if(rect.width < 25 || rect.height > 40)
                            continue;

                        // La marca debe ser aproximadamente cuadrada: el ancho igual al alto con un margen de error
                        if(aspectRatio > 1.1 || aspectRatio < 0.9 || aspectRatioInv > 1.1 || aspectRatioInv < 0.9)
                            continue;

                        // The rectangle is kept for corner assignment, and its points feed the
                        // overall bounding box.
                        lstRects.add(rect);
                        lstPuntos.addAll(Arrays.asList(matPoints.toArray()));
                    }
                }

                // Rectángulo que engloba los puntos de todas las marcas candidatas
                matPoints = new MatOfPoint(lstPuntos.toArray(new Point[lstPuntos.size()]));
                // One rectangle that encloses the points of every candidate mark, used as the
                // label's extent.
                Rect matPointsRect = Imgproc.boundingRect(matPoints);
                lstPuntos.clear();
                lstPuntos = null;

                // Si la proporción del área de las marcas no es la de la etiqueta no analizo las marcas
                double aspectRatio = (double) matPointsRect.width/matPointsRect.height;
                // Example: an extent of 600x250 gives 2.4 and continues; 300x250 gives 1.2 and the
                // frame is dropped.
                if(aspectRatio < 1.5 || aspectRatio > 3.5) {
                    return;
                }

                // Example: an extent of 600x240 gives left x < 150, right x > 450, top y < 60 and
                // bottom y > 180. Mark positions are compared with these values in band
                // coordinates, and marks in the middle zones are ignored.
                int intMidHorizontal = matPointsRect.width / 4;
                int intMidVertical = matPointsRect.height / 4;
                int intMidWidth = matPointsRect.width / 2;
                int intMidHeight = matPointsRect.height / 2;

                contadorMarcas = 0;
                boFaltaTL = true;
                boFaltaTR = true;
                boFaltaBL = true;
                boFaltaBR = true;

                // Each corner is counted once, but a later mark in the same zone overwrites the
                // stored point.
                for(Rect rectMarca : lstRects) {
                    if (rectMarca.x < intMidHorizontal && rectMarca.y < intMidVertical) {
                        // Es TL
                        contadorMarcas += boFaltaTL ? 1 : 0;
                        boFaltaTL = false;

                        // Each corner stores the mark's outer corner: top-left for TL, top-right
                        // for TR, bottom-left for BL and bottom-right for BR.
                        TL = rectMarca.tl();
                    } else if (rectMarca.x < intMidHorizontal && rectMarca.y > intMidVertical + intMidHeight) {
                        // Es BL
                        contadorMarcas += boFaltaBL ? 1 : 0;
                        boFaltaBL = false;

                        Point temp = rectMarca.br();
                        // Inside this branch the y test always holds, so BL becomes (x, bottom) of
                        // the mark.
                        BL = new Point(rectMarca.y > intMidVertical + intMidHeight ? rectMarca.x : temp.x, rectMarca.y > intMidVertical + intMidHeight ? temp.y : rectMarca.y);
                    } else if (rectMarca.x > intMidHorizontal + intMidWidth && rectMarca.y < intMidVertical) {
                        // Es TR
                        contadorMarcas += boFaltaTR ? 1 : 0;
                        boFaltaTR = false;
                        Point temp = rectMarca.br();
                        // Right edge and top edge of the mark.
                        TR = new Point(temp.x, rectMarca.tl().y);
                    } else if (rectMarca.x > intMidHorizontal + intMidWidth && rectMarca.y > intMidVertical + intMidHeight) {
                        // Es BR
                        contadorMarcas += boFaltaBR ? 1 : 0;
                        boFaltaBR = false;
                        BR = rectMarca.br();
                    }
                }

                // At least three corners are needed, so that a fourth can be inferred from them.
                if(contadorMarcas <= 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            (tv_progress_marcas).setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
                            (tv_progress_marcas).setText(getResources().getString(R.string.marcas_no_encontradas));
                        }
                    });
                    return;
                }

                // Compruebo que las marcas formen ángulos de 90 grados (+- 5 grados)
                boMarcasEncontadas = calculaAngulos();

                // calculaAngulos may also drop one corner from a set of four by raising its
                // missing flag and lowering contadorMarcas. The three-mark step below then
                // rebuilds that corner.
                if(!boMarcasEncontadas) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            (tv_progress_marcas).setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
                            (tv_progress_marcas).setText(getResources().getString(R.string.marcas_no_encontradas));
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        (tv_progress_marcas).setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.naranja));
                        (tv_progress_marcas).setText(getResources().getString(R.string.marcas_encontradas));
                    }
                });

                // The missing corner is inferred as if the label were axis-aligned. Example:
                // TR(610,20) and BL(12,270) give a missing TL at (12,20).
                if(contadorMarcas == 3) {
                    // Solo tengo 3 marcas, necesito calcular la esquina faltante
                    if(boFaltaTL)
                        TL = new Point(BL.x, TR.y);
                    else if(boFaltaTR)
                        TR = new Point(BR.x, TL.y);
                    else if(boFaltaBL)
                        BL = new Point(TL.x, BR.y);
                    else if(boFaltaBR)
                        BR = new Point(TR.x, BL.y);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        (tv_progress_marcas).setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.azul));
                        (tv_progress_marcas).setText(getResources().getString(R.string.buscando_sello));
                    }
                });

                // Straightens the region bounded by the four corners into an upright image, which
                // the UI shows after a match.
                subArea = recortaMat(matClone, TL, TR, BL, BR);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        (tv_progress_codigo).setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.azul));
                        (tv_progress_codigo).setText(getResources().getString(R.string.buscando_codigo));
                        pb_codigo.setVisibility(View.VISIBLE);
                        layout_progreso_codigo.setVisibility(View.VISIBLE);
                        (tv_progress_marcas).setText(getResources().getString(R.string.marcas_encontradas));
                        (tv_progress_marcas).setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.verde));
                    }
                });

                // Only one barcode thread runs at a time, and none starts after a match.
                if (boBuscandoCodigo || boCodigoCorrecto)
                    return;

                // Busco el código de barras en otro hilo
                Thread hiloSecundario = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the current band; the thread reads TL and TR too, so they must
                        // stay set until it finishes.
                        buscaCodigoBarras(matClone);
                    }
                });

                hiloSecundario.start();

                return;
            } catch (Exception e) {
                LogManager.getInstance().logError("Error buscando marcas: " + e.getMessage(), e);
            } finally {
                // The grey image is released on every path, including the early returns above.
                matGray.release();
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("Error buscando marcas: " + e.getMessage(), e);
        }
    }


    /**
     * Missing-corner flags written by buscaMarcas and updated by calculaAngulos; true means that
     * corner has no point.
     */
    boolean boFaltaTL = true;
    boolean boFaltaTR = true;
    boolean boFaltaBL = true;
    boolean boFaltaBR = true;

    /**
     * Checks the corner angles with the law of cosines. With three marks it tests the single angle
     * they form; with four it tests angles in a fixed order and may drop corners. The range 85 to
     * 95 degrees is exclusive. Callers pass three or four marks.
     */
    private boolean calculaAngulos() {
        if(contadorMarcas == 3) {
            double anguloA = 0;
            double a = 0;
            double b = 0;
            double c = 0;
            // The vertex tested is the corner diagonally opposite the missing one: missing TL uses
            // BR, missing TR uses BL, missing BL uses TR, and missing BR uses TL.
            if(boFaltaTL) {
                a = Math.sqrt((BR.x - BL.x) * (BR.x - BL.x) + (BR.y - BL.y) * (BR.y - BL.y));
                b = Math.sqrt((BR.x - TR.x) * (BR.x - TR.x) + (BR.y - TR.y) * (BR.y - TR.y));
                c = Math.sqrt((TR.x - BL.x) * (TR.x - BL.x) + (TR.y - BL.y) * (TR.y - BL.y));
            } else if(boFaltaTR) {
                a = Math.sqrt((BL.x - BR.x) * (BL.x - BR.x) + (BL.y - BR.y) * (BL.y - BR.y));
                b = Math.sqrt((BL.x - TL.x) * (BL.x - TL.x) + (BL.y - TL.y) * (BL.y - TL.y));
                c = Math.sqrt((TL.x - BR.x) * (TL.x - BR.x) + (TL.y - BR.y) * (TL.y - BR.y));
            } else if(boFaltaBL) {
                a = Math.sqrt((TR.x - BR.x) * (TR.x - BR.x) + (TR.y - BR.y) * (TR.y - BR.y));
                b = Math.sqrt((TR.x - TL.x) * (TR.x - TL.x) + (TR.y - TL.y) * (TR.y - TL.y));
                c = Math.sqrt((TL.x - BR.x) * (TL.x - BR.x) + (TL.y - BR.y) * (TL.y - BR.y));
            } else if(boFaltaBR) {
                a = Math.sqrt((TL.x - TR.x) * (TL.x - TR.x) + (TL.y - TR.y) * (TL.y - TR.y));
                b = Math.sqrt((TL.x - BL.x) * (TL.x - BL.x) + (TL.y - BL.y) * (TL.y - BL.y));
                c = Math.sqrt((TR.x - BL.x) * (TR.x - BL.x) + (TR.y - BL.y) * (TR.y - BL.y));
            }

            // The angle between sides a and b is acos((a²+b²−c²)/(2ab)). Example: a=600, b=250,
            // c=650 gives (360000+62500−422500)/300000 = 0, which is 90 degrees. If a or b is
            // zero, the result is NaN and fails the range.
            anguloA = (a*a + b*b - c*c) / (2*a*b);
            anguloA = Math.acos(anguloA) * 180 / Math.PI;

            return anguloA > 85 && anguloA < 95;
        } else {
            // With four marks it first measures the angle at BR (sides to BL and TR) and the angle
            // at TR (sides to BR and TL).
            double a = Math.sqrt((BR.x - BL.x) * (BR.x - BL.x) + (BR.y - BL.y) * (BR.y - BL.y));
            double b = Math.sqrt((BR.x - TR.x) * (BR.x - TR.x) + (BR.y - TR.y) * (BR.y - TR.y));
            double c = Math.sqrt((TR.x - BL.x) * (TR.x - BL.x) + (TR.y - BL.y) * (TR.y - BL.y));

            double anguloA = (a*a + b*b - c*c) / (2*a*b);
            anguloA = Math.acos(anguloA);

            a = Math.sqrt((TR.x - BR.x) * (TR.x - BR.x) + (TR.y - BR.y) * (TR.y - BR.y));
            b = Math.sqrt((TR.x - TL.x) * (TR.x - TL.x) + (TR.y - TL.y) * (TR.y - TL.y));
            c = Math.sqrt((TL.x - BR.x) * (TL.x - BR.x) + (TL.y - BR.y) * (TL.y - BR.y));

            double anguloB = (a*a + b*b - c*c) / (2*a*b);
            anguloB = Math.acos(anguloB);

            anguloA = anguloA * 180 / Math.PI;
            anguloB = anguloB * 180 / Math.PI;

            // Both angles right keeps all four corners. A right angle at BR but not at TR marks TL
            // as missing, and the caller rebuilds it.
            if (anguloA > 85 && anguloA < 95) {
                if (!(anguloB > 85 && anguloB < 95)) {
                    // Si ese angulo ya no cumple con los paramétros
                    boFaltaTL = true;
                    contadorMarcas--;
                }

                return true;
            }

            // Only TR is right: BR is marked missing and rebuilt from TR and BL.
            if (anguloB > 85 && anguloB < 95) {
                boFaltaBR = true;
                contadorMarcas--;
                return true;
            }

            // Next it tries the angle at BL; if that is right, TR is discarded.
            a = Math.sqrt((BL.x - BR.x) * (BL.x - BR.x) + (BL.y - BR.y) * (BL.y - BR.y));
            b = Math.sqrt((BL.x - TL.x) * (BL.x - TL.x) + (BL.y - TL.y) * (BL.y - TL.y));
            c = Math.sqrt((TL.x - BR.x) * (TL.x - BR.x) + (TL.y - BR.y) * (TL.y - BR.y));

            anguloA = (a*a + b*b - c*c) / (2*a*b);
            anguloA = Math.acos(anguloA);

            a = Math.sqrt((TR.x - BR.x) * (TR.x - BR.x) + (TR.y - BR.y) * (TR.y - BR.y));
            b = Math.sqrt((TR.x - TL.x) * (TR.x - TL.x) + (TR.y - TL.y) * (TR.y - TL.y));
            c = Math.sqrt((TL.x - BR.x) * (TL.x - BR.x) + (TL.y - BR.y) * (TL.y - BR.y));

            anguloB = (a*a + b*b - c*c) / (2*a*b);
            anguloB = Math.acos(anguloB);

            anguloA = anguloA * 180 / Math.PI;
            if (anguloA > 85 && anguloA < 95) {
                boFaltaTR = true;
                contadorMarcas--;
                return true;
            }

            anguloB = anguloB * 180 / Math.PI;
            if (anguloB > 85 && anguloB < 95) {
                boFaltaBL = true;
                contadorMarcas--;
                return true;
            }

            // When no tested angle passes, TR and BL are both dropped and the frame fails.
            boFaltaTR = true;
            boFaltaBL = true;
            contadorMarcas -= 2;
        }

        return false;
    }

    /**
     * Genera una imagen con el bitmap del subarea y el nombre seleccionado
     */
    private void generaImagen(String nombre, Bitmap bitmap) {
        // The bitmap is scaled to 750x225 and written as PNG into the docCap folder under the
        // external directory. imagen points at the file, or is null when writing fails.
        FileOutputStream out = null;
        try {
            // The target size is fixed, so the straightened region's own aspect ratio is not
            // preserved.
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, 750, 225, true);

            File directory = new File(getDirExternal("IxmeDorTrack&Delivery"), "docCap");
            // Creates the folder on first use; if it cannot be created, nothing is written and
            // imagen keeps its previous value.
            if (directory.exists() || directory.mkdir()) {
                imagen = new File(directory, nombre);
                out = new FileOutputStream(imagen);

                // PNG is a lossless format, the compression factor (100) is ignored
                resized.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("", e);
            imagen = null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogManager.getInstance().logError("", e);
            }
        }
    }

    private Bitmap matToBitmap(Mat mat) {
        // The result is also kept in bmpTemp for generaImagen. On failure bmpTemp may be null or
        // an unfilled bitmap.
        bmpTemp = null;

        try {
            bmpTemp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, bmpTemp);
        } catch (Exception e) {
            LogManager.getInstance().logError("", e);
            imagen = null;
        }

        return bmpTemp;
    }

    // Convierte la mat en bitmap y la guarda como png en la carpeta Frames
    private Bitmap creaImagenLog(String nombre, Mat mat) {
        // Same conversion as matToBitmap, but the file goes to the Frames folder and the bitmap is
        // returned even when writing fails.
        FileOutputStream out = null;

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, bitmap);

            File directory = new File(getDirExternal("IxmeDorTrack&Delivery"), "Frames");
            if (directory.exists() || directory.mkdir()) {
                imagen = new File(directory, nombre);
                out = new FileOutputStream(imagen);

                // PNG is a lossless format, the compression factor (50) is ignored
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("", e);
            imagen = null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogManager.getInstance().logError("", e);
            }
        }

        return bitmap;
    }

    /**
     * Corner points in band coordinates, written by buscaMarcas and calculaAngulos and read by
     * buscaCodigoBarras.
     */
    public Point TL = null;
    public Point TR = null;
    public Point BL = null;
    public Point BR = null;

    /**
     * Number of distinct corners found in the current frame; calculaAngulos lowers it when it
     * discards corners.
     */
    int contadorMarcas = 0;

    /**
     * Straightened region from the last frame whose marks passed, shown and saved after a barcode
     * match.
     */
    public Mat subArea = null;
    public String barcode = "";

    public Mat recortaMat(Mat mat, Point TL, Point TR, Point BL, Point BR) {
        // Output size uses the longer of the top and bottom edges and of the left and right edges.
        // Example: TL(10,20), TR(610,25), BL(12,270) and BR(608,268) give 600x250.
        int maxWidth = (int)(TR.x - TL.x) > (int)(BR.x - BL.x) ? (int)(TR.x - TL.x) : (int)(BR.x - BL.x);
        int maxHeight = (int)(BL.y - TL.y) > (int)(BR.y - TR.y) ? (int)(BL.y - TL.y) : (int)(BR.y - TR.y);

        List<Point> source = new ArrayList<Point>();
        source.add(TL);
        source.add(TR);
        source.add(BL);
        source.add(BR);

        // The source and destination lists must stay in the same TL, TR, BL, BR order, because the
        // transform pairs points by index.
        Mat startM = Converters.vector_Point2f_to_Mat(source);

        List<Point> dest = new ArrayList<Point>();
        dest.add(new Point(0, 0));
        dest.add(new Point(maxWidth, 0));
        dest.add(new Point(0, maxHeight));
        dest.add(new Point(maxWidth, maxHeight));

        Mat endM = Converters.vector_Point2f_to_Mat(dest);

        // Four point pairs define a homography that maps the skewed quadrilateral onto the upright
        // rectangle.
        Mat perspectiveTransform = Imgproc.getPerspectiveTransform(startM, endM);

        Mat theMat = new Mat();
        Imgproc.warpPerspective(mat, theMat, perspectiveTransform, new Size(maxWidth, maxHeight));

        perspectiveTransform.release();

        return theMat;
    }

    public void btnSwitchFlash(View view) {
        // The new flash state is saved in the configuration before it is applied, so it carries
        // over to the next session.
        cfg.setFlashActivado(!cfg.isFlashActivado());
        switchFlash();
    }

    private void switchFlash() {
        // The torch is switched only while the preview is visible, but the icon always reflects
        // the saved setting.
        if (mOpenCvCameraView.getVisibility() == View.VISIBLE) {
            if (cfg.isFlashActivado())
                mOpenCvCameraView.turnOnTheFlash();
            else
                mOpenCvCameraView.turnOffTheFlash();
        }

        if(cfg.isFlashActivado())
            iv_flash_camara.setBackground(FuncionesAndroid.getDrawable(this, R.drawable.ic_flash_on));
        else
            iv_flash_camara.setBackground(FuncionesAndroid.getDrawable(this, R.drawable.ic_flash_off));
    }

    public String leerCodigoBarras(Mat mat) {
        // Converts the image to grey, then to an ARGB bitmap, then to an int pixel array, then to
        // a luminance source binarised with HybridBinarizer.
        try {
            Mat grayClone = new Mat();
            Imgproc.cvtColor(mat, grayClone, Imgproc.COLOR_BGR2GRAY);

            Bitmap bMap = Bitmap.createBitmap(grayClone.cols(), grayClone.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(grayClone, bMap);

            int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
            bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

            RGBLuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
            BinaryBitmap bmpSource = new BinaryBitmap(new HybridBinarizer(source));

            Code128Reader reader = new Code128Reader();
            // Only Code 128 symbols are tried; the decoded text is returned as it is.
            return reader.decode(bmpSource).getText();
        } catch (NotFoundException nfe) {
            LogManager.getInstance().logError("Error buscando el codigo de barras", nfe);
            // Returns an empty string when no barcode is found or on any error; the caller treats
            // that as no code.
            return "";
        } catch (Exception e) {
            LogManager.getInstance().logError("Error buscando el codigo de barras", e);
            return "";
        }
    }

    private void buscaCodigoBarras(Mat matClone) {
        // Runs on its own thread; boBuscandoCodigo blocks a second barcode thread until this one
        // ends.
        boBuscandoCodigo = true;

        barcode = "";
        // Reads from the band's top-left area, not from subArea. Example: band height 600,
        // TL(100,80) and TR(700,80) give a midpoint of 400, bottom points (0,380) and (400,300),
        // and a 400x380 crop.
        barcode = leerCodigoBarras(recortaMat(matClone, new Point(0, 0), new Point((TL.x + (TR.x - TL.x)/2d), 0), new Point(0, TL.y + matClone.height()/2), new Point((TL.x + (TR.x - TL.x)/2d), matClone.height()/2)));

        // Codes at least LONGITUD_TRACKING long are cut to their first 16 characters before the
        // comparison.
        if (barcode.length() >= Constantes.LONGITUD_TRACKING) {
            barcode = barcode.substring(0,16);
        }

        // The search stops only when the code equals the shipment code from the intent exactly.
        if (strEnvio.equals(barcode)) {
            boCodigoCorrecto = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // matToBitmap fills bmpTemp as part of this call, which generaImagen relies on
                    // a few lines later, so the order must be kept.
                    iv_sello_encontrado.setImageBitmap(matToBitmap(subArea));
                    mOpenCvCameraView.setVisibility(View.GONE);
                    findViewById(R.id.iv_guardar_sello).setVisibility(View.VISIBLE);
                    tv_progress_codigo.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.verde));
                    tv_progress_codigo.setText(getResources().getString(R.string.codigo_encontrado));
                    pb_codigo.setVisibility(View.GONE);

                    generaImagen(strGuid + ".jpeg", bmpTemp);

                    Intent intent = new Intent();
                    // Returns the saved image path and the decoded code to the caller, then closes
                    // the screen.
                    intent.putExtra("imagen", imagen.getAbsolutePath());
                    intent.putExtra("SCAN_RESULT", barcode);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            LogManager.getInstance().logInfo("Reconocimiento terminado, codigo encontrado " + barcode);
        } else {
            LogManager.getInstance().logInfo("Codigo de barras no encontrado o incorrecto");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.iv_guardar_sello).setVisibility(View.GONE);
                    tv_progress_codigo.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
                    tv_progress_codigo.setText(barcode.equals("") ? getResources().getString(R.string.codigo_no_encontrado) : String.format(Locale.getDefault(), getResources().getString(R.string.codigo_incorrecto), barcode));
                    pb_marcas.setVisibility(View.VISIBLE);
                    mOpenCvCameraView.setVisibility(View.VISIBLE);
                }
            });

            // Clearing this flag lets procesaMat start looking for marks again on later frames.
            boMarcasEncontadas = false;
        }

        // Reached on both the match and no-match paths, which releases the barcode-thread guard.
        boBuscandoCodigo = false;
    }

    public void btnGuardarSello(View view) {
        // Saves the current bmpTemp to disk, then returns its path only if the shipment GUID has
        // no row in SINC_DOC_CAP yet.
        generaImagen(strGuid + ".jpeg", bmpTemp);

        if(imagen== null || !imagen.exists()) {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(this), "Es necesario realizar una captura");
            LogManager.getInstance().logInfo("No hay captura para el envio " + strGuid + ", " + strEnvio);
        } else {
            boolean boYaTieneCaptura = false;
            try {
                PDACliente.getInstanceDBAdapter(this).open(false);

                // Doubling single quotes keeps the GUID inside the SQL string literal. A null GUID
                // becomes the text "null".
                Cursor cur = PDACliente.getInstanceDBAdapter(this).query(
                        "SELECT * FROM SINC_DOC_CAP WHERE U_GUID = '" + String.valueOf(strGuid).replace("'", "''") + "'");

                // Any row for this GUID counts as an existing capture.
                if(cur != null && cur.getCount() > 0)
                boYaTieneCaptura = true;
                if(cur != null)
                    cur.close();
            } catch (Exception e) {
                LogManager.getInstance().logError("No se ha podido comprobar si el envio " + strGuid + ", " + strEnvio + " tiene sello");
            } finally {
                // The adapter is closed in finally, even if opening or the query failed.
                PDACliente.getInstanceDBAdapter(this).close();
            }

            if(!boYaTieneCaptura) {
                LogManager.getInstance().logInfo("Guardada temporalmente la captura del envio " + strGuid + ", " + strEnvio);

                Intent intent = new Intent();
                intent.putExtra("imagen", imagen.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // An existing capture shows the same message as a missing one; only the log line
                // tells them apart.
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(this), "Es necesario realizar una captura");
                LogManager.getInstance().logInfo("Ya existe una captura para el envio " + strGuid + ", " + strEnvio);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child activity that returns OK also closes this screen with OK and no data.
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Resets the flags and the status views so the search starts again. Corners, barcode and
     * subArea are left until the next frame overwrites them.
     */
    public void btnResetCaptura(View view) {
        boBuscandoCodigo = false;
        boMarcasEncontadas = false;
        boCodigoCorrecto = false;

        imagen = null;

        mOpenCvCameraView.setVisibility(View.VISIBLE);

        tv_progress_codigo.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
        tv_progress_codigo.setText(getResources().getString(R.string.buscando_codigo));
        pb_codigo.setVisibility(View.VISIBLE);
        tv_progress_marcas.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
        tv_progress_marcas.setText(getResources().getString(R.string.buscando_marcas));
        pb_marcas.setVisibility(View.VISIBLE);
        layout_progreso_codigo.setVisibility(View.VISIBLE);
        layout_progreso_marcas.setVisibility(View.VISIBLE);
        iv_flash_camara.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the preview while the sample is shown also stops the torch from being driven by
     * switchFlash.
     */
    public void btnMuestraAyuda(View view) {
        findViewById(R.id.layout_sello_ejemplo).setVisibility(View.VISIBLE);
        mOpenCvCameraView.setVisibility(View.GONE);
    }

    public void btnOcultaAyuda(View view) {
        findViewById(R.id.layout_sello_ejemplo).setVisibility(View.GONE);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
    }

    /**
     * Discards any saved capture and returns OK with a flag, instead of an image path, to tell the
     * caller there are no marks.
     */
    public void btnSelloIrregular(View view) {
        if(imagen!= null && imagen.exists())
            imagen.delete();

        imagen = null;

        Intent intent = new Intent();
        // The caller reads this extra to tell this path apart from a returned image.
        intent.putExtra("cambia_etiqueta_sin_marcas", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the default handling runs; the shipment extras read in onCreate are not refreshed
        // from the new intent.
        super.onNewIntent(intent);
    }
}
