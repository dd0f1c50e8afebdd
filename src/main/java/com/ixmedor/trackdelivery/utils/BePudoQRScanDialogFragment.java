/*
 * Shows a dialog where a courier supplies a delivery code for a pickup point, either by scanning a
 * QR code with the camera or by typing it in. Both paths end the same way: an accepted code starts
 * RealizaRepartoPuntoPudoTask on the thread pool with the stored JSON, the code and the two point
 * identifiers, and then the dialog closes. The camera decodes only while the fragment is resumed.
 * The scan callback pauses decoding for each result and resumes it after a rejection, remembering
 * the rejected text so the same code is not handled twice in a row.
 */
package com.ixmedor.trackdelivery.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.task.RealizaRepartoPuntoPudoTask;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BePudoQRScanDialogFragment extends DialogFragment {

    private DecoratedBarcodeView barcodeView;
    private TextView et_popup_bepudo_codigo;
    /**
     * Exact length a scanned totp must have to be accepted.
     */
    private final int intNumDigits = 8;
    private Activity activity;
    private String strJsonRep , strCodPudo, strIdPudo;
    /**
     * Raw text of the most recently rejected scan, which the callback compares against to skip
     * repeats.
     */
    private String strUltimoRechazado = "";

    /**
     * Android rebuilds the dialog with this constructor after a rotation or a restore; onCreate
     * then takes the values back from the arguments.
     */
    public BePudoQRScanDialogFragment() {
    }

    /**
     * Values go both into fields and into the arguments bundle, so a copy rebuilt through the
     * empty constructor can recover them; the activity is not stored there and is taken from
     * requireActivity instead.
     */
    public BePudoQRScanDialogFragment(Activity activity, String strJsonRep, String strCodPudo, String strIdPudo) {
        this.activity = activity;
        this.strJsonRep = strJsonRep;
        this.strCodPudo = strCodPudo;
        this.strIdPudo = strIdPudo;
        Bundle argumentos = new Bundle();
        argumentos.putString("strJsonRep", strJsonRep);
        argumentos.putString("strCodPudo", strCodPudo);
        argumentos.putString("strIdPudo", strIdPudo);
        setArguments(argumentos);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the constructor has already set the fields, so they are reloaded only
        // when the dialog is being restored.
        if (savedInstanceState != null) {
            activity = requireActivity();
            strJsonRep = requireArguments().getString("strJsonRep");
            strCodPudo = requireArguments().getString("strCodPudo");
            strIdPudo = requireArguments().getString("strIdPudo");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pop_up_bepudo_qr_scan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        LogManager.getInstance().logInfo("Fragment Bepudo creado");


        // The font is loaded from assets and applied to both the code field and the reference
        // label; requireNonNull throws if the fragment has no context yet.
        Typeface tf = Typeface
                .createFromAsset(Objects.requireNonNull(getContext()).getAssets(),
                        "fonts/saira-extra-light.ttf"
                );

        et_popup_bepudo_codigo = view.findViewById(R.id.et_popup_bepudo_codigo);
        et_popup_bepudo_codigo.setTypeface(tf);

        barcodeView = view.findViewById(R.id.barcode_scanner);

        // Decoding runs continuously; the callback pauses it while a code is handled and resumes
        // it after a rejected one.
        barcodeView.decodeContinuous(callback);
        barcodeView.setStatusText(getString(R.string.coloca_codigo_qr));

        TextView tv_popup_bepudo_referencia = view.findViewById(R.id.tv_popup_bepudo);
        tv_popup_bepudo_referencia.setTypeface(tf);

        view.findViewById(R.id.ib_popup_bepudo_aceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogManager.getInstance().logInfo("aceptar popup bepudo");
                Vibrate.execute();
                String strTotp = et_popup_bepudo_codigo.getText().toString();
                LogManager.getInstance().logInfo("totp: " + strTotp);


                // A typed code must be exactly 8 characters; for example "1234567" plays sound 2,
                // shows the codigo_no_valido message and keeps the dialog open.
                if (strTotp.length() == 8){

                    SoundManager.playSound(1, 1);
                    // The task keeps the activity, not this fragment, so dismissing right after
                    // launching it does not cut the delivery short.
                    new RealizaRepartoPuntoPudoTask(activity, strJsonRep, strTotp, strCodPudo, strIdPudo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    dismiss();
                }else{
                    SoundManager.playSound(2, 1);
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getContext()), getString(R.string.codigo_no_valido), 1);

                }
            }
        });

        view.findViewById(R.id.ib_popup_bepudo_cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogManager.getInstance().logInfo("QR cancelado ");
                Vibrate.execute();

                dismiss();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();

        // barcodeView is assigned in onViewCreated, which runs before onResume, so the camera
        // starts only once the view exists.
        barcodeView.resume();

    }

    @Override
    public void onPause() {
        super.onPause();

        barcodeView.pause();

    }

    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A rejected code still in view is decoded again; it is ignored so the error is not
            // repeated and a typed correction is not overwritten.
            if (result.getText().equals(strUltimoRechazado)) return;

            // Pausing first stops further results from arriving while this one is being checked.
            barcodeView.pause();

            String strTotp="";
            String pudoUuid="";
            JSONObject json = null;
            // If the text is not JSON or a key is missing, the values not yet read stay empty,
            // which sends the flow to the wrong-totp branch below.
            try {

                json = new JSONObject(result.getText());
                pudoUuid = json.getString("pudoUuid");
                strTotp = json.getString("totp");
            } catch (JSONException e) {
                LogManager.getInstance().logError("Error al leer el QR" + result.getText());
                LogManager.getInstance().logError("Error al leer el QR", e);

            }

            // A scan is accepted only when its totp has intNumDigits characters and its pudoUuid
            // equals strIdPudo; for example {"pudoUuid": <strIdPudo>, "totp": "12345678"} passes.
            if (!strTotp.isEmpty() && strTotp.length() == intNumDigits) {
                if (pudoUuid.equals(strIdPudo)) {
                    LogManager.getInstance().logInfo("Pudo correcto " + strIdPudo);
                    SoundManager.playSound(1, 1);
                    new RealizaRepartoPuntoPudoTask(activity, strJsonRep, strTotp, strCodPudo, strIdPudo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    dismiss();

                } else {
                    LogManager.getInstance().logError("Pudo incorrecto");
                    SoundManager.playSound(2, 1);
                    // A code for a different point is rejected with sound 2 and the totp_no_pudo
                    // message, and scanning then continues.
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getContext()), getString(R.string.totp_no_pudo), 1);
                    strUltimoRechazado = result.getText();
                    barcodeView.resume();
                }
            } else {
                LogManager.getInstance().logError("totp incorrecto: "+strTotp);
                // An unreadable or wrong-length totp is copied into the text field, so the user
                // can correct it and press accept; no sound or message is given.
                et_popup_bepudo_codigo.setText(strTotp);
                strUltimoRechazado = result.getText();
                barcodeView.resume();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            // no necesitamos los posibles puntos del código
        }
    };

}
