/*
 * Runs the proof-of-delivery screen: the user enters or scans a shipment code, the text watcher
 * checks its length and characters, and a valid one starts SubirComprobanteTask. The public
 * codigoEnvioCorrecto stores the accepted code and GUID and shows the capture actions;
 * codigoEnvioIncorrecto rejects the code and resets the screen. A camera photo or a stamp capture
 * comes back through onActivityResult, which writes or finds the image named after the GUID, shows
 * a preview and switches the buttons to accept and cancel. Accepting inserts a SINC_COMPROBANTES
 * row for the GUID unless one exists, and cancelling deletes the image files. strCodEnv,
 * strGuidEnv, imagen and imagenTemp carry this state from one step to the next.
 */
package com.ixmedor.trackdelivery;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.entidades.SincComprobantes;
import com.ixmedor.trackdelivery.task.SubirComprobanteTask;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.SoundManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The screen's state moves from an empty form, to an accepted code with capture actions, to a
 * shown preview with accept and cancel; inicializaVariables returns it to one of the first two.
 */
public class SubirComprobantesActivity extends DinaActivity {
	
	/**
	 * The first 16 characters of the accepted code, or empty when no code is accepted; stamp scans
	 * are compared against this value.
	 */
	private String strCodEnv;
	/**
	 * GUID of the accepted shipment; it names the final image file (GUID + ".jpeg") and is the key
	 * looked up in SINC_COMPROBANTES.
	 */
	private String strGuidEnv;
	/**
	 * Full-size camera output, written before it is scaled into imagen and deleted once the scaled
	 * copy exists.
	 */
	private File imagenTemp;
	/**
	 * Proof image for the current shipment; guardarComprobante saves nothing unless this file
	 * exists.
	 */
	private File imagen;
	/**
	 * Base context used for toasts and for the database adapter.
	 */
	private Context context;

	/**
	 * Receiver that only logs the action it gets; onPause unregisters it.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_comprobantes);
		// Locking orientation avoids sensor-driven rotation; a rotation would recreate the
		// activity, and onCreate resets the code, GUID and image fields.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		context = getDinaActivity().getBaseContext();

		strCodEnv = "";
		strGuidEnv = "";
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
		((TextView) findViewById(R.id.tv_title)).setTypeface(font);
		((TextView) findViewById(R.id.tv_envio_lectura)).setTypeface(font);
		((TextView) findViewById(R.id.et_codigo)).setTypeface(font);

		// The capture, accept and cancel actions stay hidden until a valid code has been accepted.
		findViewById(R.id.ic_accion_captura_marcas).setVisibility(View.GONE);
		findViewById(R.id.ic_accion_captura_libre).setVisibility(View.GONE);
		findViewById(R.id.ic_accion_aceptar).setVisibility(View.GONE);
		findViewById(R.id.ic_accion_cancelar).setVisibility(View.GONE);

		findViewById(R.id.ib_camara).setOnClickListener(scan());
		findViewById(R.id.ic_accion_captura_marcas).setOnClickListener(capturarSelloMarcas());
		findViewById(R.id.ic_accion_captura_libre).setOnClickListener(realizaFoto());
		findViewById(R.id.ic_accion_aceptar).setOnClickListener(guardarComprobante());
		findViewById(R.id.ic_accion_cancelar).setOnClickListener(cancelarComprobante());

		((EditText)findViewById(R.id.et_codigo)).addTextChangedListener(tw);
		// Enter appends a newline to the field, which makes the text watcher treat the text as a
		// finished read; returning false lets normal key handling go on.
		findViewById(R.id.et_codigo).setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					((EditText)findViewById(R.id.et_codigo)).setText(((EditText)findViewById(R.id.et_codigo)).getText().toString().concat("\n"));
				}
				return false;
			}
		});
		findViewById(R.id.et_codigo).requestFocus();
		
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
				LogManager.getInstance().logInfo("intent.getAction()");
			}
		};
		
		// A full reset with false also clears the code and GUID that were set to empty just above.
		inicializaVariables(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sounds are reloaded on every resume; the watcher plays sound 2 for a rejected code.
		SoundManager.getInstance();
		SoundManager.initSounds(getBaseContext());
		SoundManager.loadSounds();
	}
	
	@Override
	public void onBackPressed() {
		// Leaving the screen deletes any unsaved image and temporary photo, so no files are left
		// behind for a shipment that was never saved.
		super.onBackPressed();
		if (imagen != null && imagen.exists()) {
			imagen.delete();
		}
		if (imagenTemp != null && imagenTemp.exists()) {
			imagenTemp.delete();
		}
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
	}
	
	public void codigoEnvioCorrecto(String codigo, String guid) {
		// substring throws if the code is shorter than 16 characters, so callers must pass at
		// least 16; only this prefix is kept for the later stamp comparison.
		strCodEnv = codigo.substring(0, 16);
		strGuidEnv = guid;
		
		// Both capture paths become available now that a shipment is known.
		findViewById(R.id.ic_accion_captura_marcas).setVisibility(View.VISIBLE);
		findViewById(R.id.ic_accion_captura_libre).setVisibility(View.VISIBLE);
		
		((TextView) findViewById(R.id.tv_envio_lectura)).setText(codigo);
		((EditText) findViewById(R.id.et_codigo)).setText("");
		findViewById(R.id.et_codigo).requestFocus();
	}
	
	public void codigoEnvioIncorrecto(String mensaje) {
		FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(this.context), mensaje, Toast.LENGTH_LONG);
		// Rejection clears the code, the GUID and any shown preview, not only the input field.
		inicializaVariables(false);
	}
	
	/**
	 * Central code validation, run on every edit of the field and also called directly with
	 * scanner results from onActivityResult.
	 */
	private final TextWatcher tw = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// No implementado
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// No implementado
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// A newline marks a finished read, coming from the Enter key or from a scan result.
			boolean boLeerEnvio =  s.toString().contains("\n");
			String codigo = s.toString().replace(" ", "").replace("\n", "");
			if (!codigo.equals("")) {
				// Codes of the Celeritas length are converted first, so the converted value is
				// what the length checks below see.
				if (codigo.length() == Constantes.LONGITUD_CELERITAS) {
					codigo = Funciones.convertirCodEnvCeleritas(codigo);
				}
				
				// A code of the CB length is accepted as soon as it is typed, while a code of the
				// tracking length is accepted only after a newline, so a partly typed longer code
				// is not sent too early.
				if (codigo.length() == Constantes.LONGITUD_CB || (codigo.length() == Constantes.LONGITUD_TRACKING && boLeerEnvio)) {
					
					LogManager.getInstance().logInfo(String.format(getString(R.string.lectura_codigo), codigo));
					
					// Any character outside ASCII letters and digits rejects the code; for example
					// "ABC-123" fails on the '-'.
					Pattern p = Pattern.compile("[^A-Za-z0-9]");
					Matcher m = p.matcher(codigo);

					if (!m.find()) {
						new SubirComprobanteTask(getDinaActivity(), codigo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
					} else {
						codigoEnvioIncorrecto("Código no válido");
					}
				} else if (codigo.length() > Constantes.LONGITUD_CB || boLeerEnvio) {
					SoundManager.playSound(2, 1);
					codigoEnvioIncorrecto("Código no válido");
				}
			} else {
				// A lone newline with no code just clears the field and hides the keyboard.
				if (boLeerEnvio) {
					((EditText)findViewById(R.id.et_codigo)).setText("");
					Funciones.ocultaTeclado(SubirComprobantesActivity.this);
				}
			}
		}
	};

	private OnClickListener scan() {
		return new OnClickListener() {
			@Override
			public void onClick(final View view) {
				Vibrate.execute();
				Funciones.scan(getDinaActivity());
			}
		};
	}
	
	private OnClickListener realizaFoto() {
		return new OnClickListener() {
			@Override
			public void onClick(View view) {				
				
				// Without camera permission the tap only asks for it; the user must tap again once
				// it is granted.
				if (ActivityCompat.checkSelfPermission(getDinaActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					String[][] permisos = {{Manifest.permission.CAMERA, String.valueOf(6)}};
					Funciones.compruebaPermisosApp(getDinaActivity(), true, permisos);

				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// When no app can handle the capture intent, the tap does nothing.
					if (intent.resolveActivity(getPackageManager()) != null) {
						File directorioImagenes = SincComprobantes.getDirImagenes();

						if (directorioImagenes != null) {
							directorioImagenes.mkdirs();
							try {
								// The temporary file is created in the proof image folder with the
								// GUID as its name prefix.
								imagenTemp = File.createTempFile(strGuidEnv, ".jpeg", directorioImagenes);
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (imagenTemp != null) {
								try {
									// The camera writes the full photo into imagenTemp through the
									// FileProvider URI; if that URI cannot be built, imagenTemp is
									// cleared and a plain capture is started, whose thumbnail
									// comes back in the "data" extra.
									Uri takenPhotoUri = FileProvider.getUriForFile(getBaseContext(), "com.ixmedor.trackdelivery.provider", imagenTemp);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, takenPhotoUri);
									startActivityForResult(intent, Constantes.RESULT_CAPTURAR_IMAGEN);
								} catch (Exception exception) {
									imagenTemp = null;
									Intent imagenIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(imagenIntent, Constantes.RESULT_CAPTURAR_IMAGEN);
								}
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * Opens the stamp capture screen for this shipment with the code, the GUID and the flags it
	 * reads; the result arrives as RESULT_CAPTURAR_SELLO_MARCAS.
	 */
	private OnClickListener capturarSelloMarcas() {
		return new OnClickListener() {
			@Override
			public void onClick(View view) {
				Vibrate.execute();
								
				Intent intent = new Intent(SubirComprobantesActivity.this, CapturaSelloActivity.class);
				intent.putExtra("entregaMasiva", false);
				intent.putExtra("envio", strCodEnv);
				intent.putExtra("guid", strGuidEnv);
				intent.putExtra("boPermiteSelloIrr", true);
				
				startActivityForResult(intent, Constantes.RESULT_CAPTURAR_SELLO_MARCAS);
			}			
		};
	}

	/**
	 * Used when the stamp screen reports a label without marks; it starts the irregular stamp scan
	 * for the current GUID.
	 */
	private void capturarSello() {
		Vibrate.execute();

		//Capturar sello irregular
		Funciones.createIntentScanIrregular(this, strGuidEnv);
	}
	
	/**
	 * Replaces any earlier preview with the given view and leaves only the accept and cancel
	 * actions visible.
	 */
	private void muestraComprobante(ImageView view) {
		((RelativeLayout) findViewById(R.id.rl_captura)).removeAllViews();
		((RelativeLayout) findViewById(R.id.rl_captura)).addView(view);
		
		findViewById(R.id.ic_accion_captura_marcas).setVisibility(View.GONE);
		findViewById(R.id.ic_accion_captura_libre).setVisibility(View.GONE);
		findViewById(R.id.ic_accion_aceptar).setVisibility(View.VISIBLE);
		findViewById(R.id.ic_accion_cancelar).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String envioLeido;

		// Only successful results are handled; results for any other request code are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == Constantes.RESULT_CAPTURAR_IMAGEN) {

				// A null imagenTemp means the plain capture path was used, so the thumbnail bitmap
				// is stretched to 320 wide by 480 high and saved under a timestamp name.
				if (imagenTemp == null) {
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					int dstHeight = 480;
					int dstWidth = 320;
					// getResizedBitmap takes the height before the width, so 480 is the height
					// here.
					bitmap = getResizedBitmap(bitmap, dstHeight, dstWidth);
					File pictures = SincComprobantes.getDirImagenes();
					pictures.mkdirs();
					DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
					imagenTemp = new File(pictures, df.format(new Date()) + ".jpeg");
					try {
						FileOutputStream out = new FileOutputStream(imagenTemp);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The preview orientation decides the target size: a preview 240 wide by 360 high
				// is taller than wide, so it is scaled to 320 by 480; otherwise it is scaled to
				// 480 by 320.
				if (imagenTemp != null && imagenTemp.exists()) {
					Bitmap imagePreview = FuncionesAndroid.getBitmapDesdeUrl(imagenTemp.getAbsolutePath(), 480, 320);
					int dstWidth = 480;
					int dstHeight = 320;
					if (imagePreview.getHeight() > imagePreview.getWidth()) {
						dstWidth = 320;
						dstHeight = 480;
					}
					File directorioImagenes = SincComprobantes.getDirImagenes();
					if (directorioImagenes != null) {
						directorioImagenes.mkdirs();
						// The final file is GUID + ".jpeg", so a new capture for the same shipment
						// overwrites the earlier one.
						imagen = new File(directorioImagenes, strGuidEnv + ".jpeg");

						Bitmap bMapScaled = Bitmap.createScaledBitmap(imagePreview, dstWidth, dstHeight, true);
						try {
							FileOutputStream out = new FileOutputStream(imagen);
							bMapScaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();

						} catch (FileNotFoundException e) {
							LogManager.getInstance().logError("Error al comprimir la imagen del reparto " + strCodEnv + ", no se ha encontrado la imagen.", e);
						} catch (IOException e) {
							LogManager.getInstance().logError("Error al comprimir la imagen del reparto " + strCodEnv + ". ", e);
						}

						// The temporary photo is deleted even when writing the scaled copy failed.
						imagenTemp.delete();

						ImageView muestra = new ImageView(this);
						muestra.setImageBitmap(imagePreview);
						muestra.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								Vibrate.execute();
								Intent intent = new Intent(view.getContext(), ImagenFullScreenActivity.class);
								intent.putExtra("imagen", imagen.getAbsolutePath());
								startActivity(intent);
							}
						});

						muestraComprobante(muestra);
					}
				} else {
					LogManager.getInstance().logInfo("No se ha encontrado la imagen del envío " + strCodEnv + ".");
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(this.context), "No se ha encontrado la imagen del envío " + strCodEnv);
				}
			} else if (requestCode == Constantes.RESULT_CAPTURAR_SELLO) {
				// A missing SCAN_RESULT is treated as an empty string.
				envioLeido = Funciones.isNull(data.getStringExtra("SCAN_RESULT"), "");
				LogManager.getInstance().logInfo("Se ha encontrado el pod " + envioLeido);

				// Only the first 16 characters of a read that is at least the tracking length are
				// compared; a shorter read becomes empty.
				envioLeido = envioLeido.length() >= Constantes.LONGITUD_TRACKING ? envioLeido.substring(0, 16) : "";
				// A matching stamp shows the GUID image only when that file already exists.
				if (envioLeido.equals(strCodEnv)) {
					File directorioImagenes = SincComprobantes.getDirImagenes();
					directorioImagenes.mkdirs();					
					imagen = new File(directorioImagenes, strGuidEnv + ".jpeg");
					
					if (imagen.exists()) {
						Bitmap imagePreview = FuncionesAndroid.getBitmapDesdeUrl(imagen.getAbsolutePath(), 480, 320);
						ImageView muestra = new ImageView(this);
						muestra.setImageBitmap(imagePreview);
						muestra.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								Vibrate.execute();
								Intent intent = new Intent(view.getContext(), ImagenFullScreenActivity.class);
								intent.putExtra("imagen", imagen.getAbsolutePath());
								startActivity(intent);								
							}
						});
						muestraComprobante(muestra);
					}
					
				} else {
					LogManager.getInstance().logInfo("Se ha localizado el envio " + envioLeido + " cuando se esperaba " + strCodEnv + " - " + strGuidEnv + ".");
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(this.context), "Se ha localizado el envio " + envioLeido + " cuando se esperaba " + strCodEnv);
					
					// After a mismatch, the GUID image is deleted unless a proof row for this GUID
					// is already saved, so saved proofs keep their image file.
					boolean boExisteSinc = false;
					try {
						PDACliente.getInstanceDBAdapter(context).open(false);
						
						// The GUID is placed straight into the SQL text; any existing row makes
						// boExisteSinc true.
						Cursor consulta = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_COMPROBANTES WHERE " + SincComprobantes.U_GUID + " = '" + strGuidEnv + "'");
					    if (consulta != null) {
					    	consulta.moveToFirst();
					    	while (!consulta.isAfterLast()) {
					    		boExisteSinc = true;
								consulta.moveToNext();
					    	}
					    	consulta.close();
					    }
					} catch (Exception excepcion) {
						LogManager.getInstance().logError("No se ha podido comprobar si el envío " + strCodEnv + " - " + strGuidEnv + " tiene comprobante.");
					} finally {
						// The adapter is closed whether or not the query succeeded.
						PDACliente.getInstanceDBAdapter(context).close(); 
					}
				    
					if (!boExisteSinc) {
						File directorioImagenes = SincComprobantes.getDirImagenes();
						directorioImagenes.mkdirs();					
						imagen = new File(directorioImagenes, strGuidEnv + ".jpeg");
						
						if (imagen.exists()) {
							imagen.delete();
						}
					}
				}
			} else if (requestCode == Constantes.RESULT_SCAN) {
				envioLeido = Funciones.isNull(data.getStringExtra("SCAN_RESULT"), "");
				// The scanned value is passed to the watcher with a newline added, so it counts as
				// a finished read just like typed input followed by Enter.
				tw.afterTextChanged(new SpannableStringBuilder(envioLeido.concat("\n")));

			} else if (requestCode == Constantes.RESULT_CAPTURAR_SELLO_MARCAS) {
				// The stamp screen reports through this flag that the label has no marks; in that
				// case the irregular stamp scan runs instead.
				boolean isNoTieneSello = data.getBooleanExtra("cambia_etiqueta_sin_marcas", false);
				if(isNoTieneSello){
					capturarSello();
				} else {

					// Otherwise the stamp screen returns the path of its image, which becomes the
					// proof shown here at a 480 by 144 decode size and stretched to fill the
					// layout.
					imagen = new File(data.getStringExtra("imagen"));

					if (imagen.exists()) {
						Bitmap imagePreview = FuncionesAndroid.getBitmapDesdeUrl(imagen.getAbsolutePath(), 480, 144);
						ImageView muestra = new ImageView(this);
						muestra.setImageBitmap(imagePreview);
						muestra.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								Vibrate.execute();
								Intent intent = new Intent(view.getContext(), ImagenFullScreenActivity.class);
								intent.putExtra("imagen", imagen.getAbsolutePath());
								startActivity(intent);
							}
						});
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						muestra.setLayoutParams(params);

						muestraComprobante(muestra);
					}
				}
			}
		}
	}

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept: a 160 by 120 bitmap resized
     * to width 320 and height 480 is scaled by 2.0 horizontally and 4.0 vertically.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }
	
	/**
	 * True keeps the accepted code and shows the capture actions again; false also clears the
	 * code, GUID, input and label and hides every action.
	 */
	private void inicializaVariables(boolean boRealiza) {
		imagen = null;
		imagenTemp = null;
		((RelativeLayout) findViewById(R.id.rl_captura)).removeAllViews();
		
		if (boRealiza) {
			findViewById(R.id.ic_accion_captura_marcas).setVisibility(View.VISIBLE);
			findViewById(R.id.ic_accion_captura_libre).setVisibility(View.VISIBLE);
			findViewById(R.id.ic_accion_aceptar).setVisibility(View.GONE);
			findViewById(R.id.ic_accion_cancelar).setVisibility(View.GONE);
		} else {
			strCodEnv = "";
			strGuidEnv = "";
			
			((EditText) findViewById(R.id.et_codigo)).setText("");
			findViewById(R.id.et_codigo).requestFocus();
			((TextView) findViewById(R.id.tv_envio_lectura)).setText("...");

			findViewById(R.id.ic_accion_captura_marcas).setVisibility(View.GONE);
			findViewById(R.id.ic_accion_captura_libre).setVisibility(View.GONE);
			findViewById(R.id.ic_accion_aceptar).setVisibility(View.GONE);
			findViewById(R.id.ic_accion_cancelar).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Cancelling deletes both image files but keeps the accepted code, so the user can capture
	 * again for the same shipment.
	 */
	public OnClickListener cancelarComprobante() {	
		return new OnClickListener() {
			@Override
			public void onClick(View view) {
				Vibrate.execute();
				if (imagen != null && imagen.exists()) {
					imagen.delete();
				}
				if (imagenTemp != null && imagenTemp.exists()) {
					imagenTemp.delete();
				}
				inicializaVariables(true);
			}
		};
	}
	
	private OnClickListener guardarComprobante() {
		return new OnClickListener() {
			@Override
			public void onClick(View view) {
				Vibrate.execute();
				LogManager.getInstance().logInfo("Guardando el comprobante del envío " + strCodEnv + "...");
				// Saving requires the proof image to exist; otherwise the user is only asked to
				// capture it first.
				if (imagen != null && imagen.exists()) {
					boolean boExisteSinc = false;
					boolean correcto = true;
					try {
						// The adapter is first opened to look for an existing row for this GUID,
						// then reopened for the insert.
						PDACliente.getInstanceDBAdapter(context).open(false);
			            
						Cursor consulta = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_COMPROBANTES WHERE " + SincComprobantes.U_GUID + " = '" + strGuidEnv + "'");
					    if (consulta != null) {
					    	consulta.moveToFirst();
					    	while (!consulta.isAfterLast()) {
					    		boExisteSinc = true;
								consulta.moveToNext();
					    	}
					    	consulta.close();
					    }
					} catch (Exception excepcion) {
						LogManager.getInstance().logError("No se ha podido comprobar si el envío " + strCodEnv + " - " + strGuidEnv + " tiene comprobante.");					
					} finally {
						PDACliente.getInstanceDBAdapter(context).close(); 
					}
					
					// Only a GUID with no existing row is inserted, together with the user and
					// agency codes from the configuration.
					if (!boExisteSinc) {
						try {
							// Solo queda como correcto si la inserción se completa
							correcto = false;
							PDACliente.getInstanceDBAdapter(context).open(true);
							
							ContentValues valores = new ContentValues();
							valores.put(SincComprobantes.U_GUID, strGuidEnv);
							valores.put("V_COD_USU", getConfiguracion().getCodUsu());
							valores.put("V_COD_AGE", getConfiguracion().getAgencia());
							
							long boInsert = PDACliente.getInstanceDBAdapter(context).insert("SINC_COMPROBANTES", null, valores);
							// An insert result of -1 is treated as failure.
							if (boInsert == -1) {
								LogManager.getInstance().logInfo("No se ha podido guardar el comprobante del envío " + strCodEnv + ".");
								FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha podido guardar el comprobante");
								correcto = false;
							} else {
								LogManager.getInstance().logInfo("Guardado el comprobante del envío " + strCodEnv + ".");
								correcto = true;
								FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(getBaseContext()), "Comprobante grabado correctamente");
							}
						} catch (Exception e) {
							LogManager.getInstance().logError("No se ha podido guardar el comprobante del envío " + strCodEnv + ". ", e);
							FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar el comprobrante del envío " + strCodEnv);
						} finally {
							try {
								PDACliente.getInstanceDBAdapter(context).close();
							} catch (Exception e) {
								LogManager.getInstance().logError("", e);
							} 
						}
					} else {
						correcto = false;
						LogManager.getInstance().logError("El envío " + strCodEnv + " ya tiene comprobante. ");
						FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "El envío " + strCodEnv + " ya tiene comprobante ");
					}
					// The form is reset after a successful insert or when a proof already existed;
					// after a failed insert the preview stays so the user can try again.
					if (boExisteSinc || correcto) {
						inicializaVariables(false);
					}
				} else {
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Por favor, realiza la captura del comprobante primero");
					LogManager.getInstance().logInfo("No hay comprobante del envío " + strCodEnv + ".");
				}
			}
		};
	}
}
