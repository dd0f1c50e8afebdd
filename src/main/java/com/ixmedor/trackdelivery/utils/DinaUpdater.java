/*
 * Downloads a zipped app update from the URL given as the first execute argument, unpacks the APK
 * into the app's external download folder and asks the system to install it. The progress dialog
 * is shown in onPreExecute, relabelled from the background thread through runOnUiThread at each
 * stage, and dismissed in onPostExecute. Each stage runs only if the one before it succeeded: a
 * failed download deletes the zip, so unpacking is skipped, and a failed unZip skips installation.
 * Failures are logged and shown to the user as an error toast or a warning dialog.
 */
package com.ixmedor.trackdelivery.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixmedor.trackdelivery.DinaActivity;
import com.ixmedor.trackdelivery.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipInputStream;

public class DinaUpdater extends AsyncTask<String, Void, Void> {

	private final Activity activity;

	private final ProgressDialog dialog;

	/**
	 * Both fields are fixed here, and the activity supplies the UI thread for every later dialog,
	 * toast and startActivity call.
	 */
	public DinaUpdater(Activity activity){
		this.activity = activity;
		this.dialog = new ProgressDialog(activity);
	}

	@Override
	protected void onPreExecute(){

		LogManager.getInstance().logDebug("Descargando el archivo...");
		this.dialog.setMessage("Descargando...");
		this.dialog.show();
	}

	@Override
	protected Void doInBackground(String... params){
		LogManager.getInstance().logDebug("Creando directorio... ");

		//Creamos el directorio de descarga
		final File dir = new File(DinaActivity.getDirExternal(Constantes.NOMBRE_DIRECTORIO_MIREPARTO), Constantes.NOMBRE_CARPETA_DESCARGA);
		// The mkdirs result is ignored, so an existing download folder is reused and any earlier
		// zip in it is overwritten below.
		dir.mkdirs();
		final File downloadedFile = new File(dir, Constantes.NOMBRE_ARCHIVO_ZIP);
		//Descargamos el archivo con la nueva versión
		InputStream is;
		try{
			LogManager.getInstance().logDebug("URL: " + params[0]);
			is = new URL(params[0]).openStream();
			try(DataInputStream dis = new DataInputStream(is);
				FileOutputStream fos = new FileOutputStream(downloadedFile)){
				byte[] buffer = new byte[1024];
				int length;

				// The loop copies the stream in 1024-byte chunks until read returns -1. The
				// try-with-resources closes both streams, so the zip is complete on disk before it
				// is unpacked.
				while((length = dis.read(buffer)) > 0) {
					fos.write(buffer, 0, length);
				}
			}
		}catch(IOException e){
			LogManager.getInstance().logError("No se ha podido descargar el archivo. ", e);
			// Deleting the partial file makes the exists check below fail, so a failed download
			// never reaches unZip.
			downloadedFile.delete();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogManager.getInstance().logInfo("No se ha podido descargar el archivo.");
					FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity), "No se ha podido descargar el archivo");
				}
			});
		}
		if(downloadedFile.exists()){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DinaUpdater.this.dialog.setMessage("Desempaquetando archivo...");
				}
			});
			// unZip reads the zip from this directory and writes the APK beside it, which is the
			// file the install intent opens.
			if(unZip(dir.getAbsolutePath())){
				//Ejecutamos el archivo
				LogManager.getInstance().logDebug("Ejecutando el archivo...");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DinaUpdater.this.dialog.setMessage("Ejecutando archivo...");
					}
				});

				//Comenzamos a instalar
				try{
					Intent i = new Intent(Intent.ACTION_VIEW);
					File fileApk = new File(dir, Constantes.NOMBRE_ARCHIVO_APK);
					//Tratamos de lanzar el proceso de actualización sin llamar al Content Provider
					try{
						i.setDataAndType(Uri.fromFile(fileApk), "application/vnd.android.package-archive");
						activity.startActivity(i);
					}catch(Exception e){
						//En segunda tentativa llamamos al Content Provider
						try{
							Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", fileApk);
							i.setDataAndType(fileUri, "application/vnd.android.package-archive");
							i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							activity.startActivity(i);
						}catch(Exception e2){
							//Si tampoco es posible, se avisa de que hay que actualizar manualmente
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
									alertDialog.setCancelable(false);
									alertDialog.setTitle(activity.getResources().getString(R.string.actualizacion_automatica_no_disponible));
									alertDialog.setMessage(activity.getString(R.string.actualizacion_manual));
									alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
										}
									});
									alertDialog.setIcon(R.drawable.ic_warning);
									alertDialog.show();
								}
							});
						}
					}
				}catch(Exception e){

					LogManager.getInstance().logError("No se ha podido instalar el archivo. ", e);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogManager.getInstance().logInfo("Error actualizando la aplicación.");
							FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity), "Error actualizando la aplicación.");
						}
					});
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result){
		// The dialog is dismissed whatever the outcome. The isShowing check skips a dialog that is
		// already closed.
		if(this.dialog.isShowing()){
			this.dialog.dismiss();
		}
	}

	private boolean unZip(String location){
		LogManager.getInstance().logDebug("Descomprimiendo el archivo...");
		try{
			try(FileInputStream fin = new FileInputStream(location + "/" + Constantes.NOMBRE_ARCHIVO_ZIP);
				ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin))){
			// Every entry is copied to the same APK path, so the archive is read as holding the
			// APK. With several entries, the file keeps the bytes of the last one.
			while(zin.getNextEntry() != null){
				int size;
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				try(FileOutputStream out = new FileOutputStream(location + "/" + Constantes.NOMBRE_ARCHIVO_APK)){
					// Each chunk goes through baos, is written and then reset, so out receives
					// exactly the bytes read and nothing more.
					while ((size = zin.read(buffer)) != -1){
						baos.write(buffer, 0, size);
						out.write(baos.toByteArray());
						baos.reset();
					}
				}
				zin.closeEntry();

			}
			return true;
			}
		}catch(Exception e){
			LogManager.getInstance().logError("No se ha podido descomprimir el .zip", e);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogManager.getInstance().logInfo("Error desempaquetando el archivo.");
					FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity), "Error desempaquetando el archivo.");
				}
			});

			return false;
		}
	}
}
