/*
 * Holds the image, file name and observation fields shared by incident synchronizers, with getters
 * that cut the two text fields to length limits. Its own XML methods all return null.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import java.util.List;

/**
 * Clase intermedia con los campos comunes de las incidencias: imagen, nombre
 * de fichero y observaciones.
 */
public class SincroIncidencia extends TipoSincro {

	public static final String T_IMAGEN = "T_IMAGEN";

	private String tImagen;
	private String vNomFic;
	private String vObs;

	public String getvNomFic() {
		// Keeps at most 30 characters and writes the shortened value back into the field.
		if (vNomFic != null && vNomFic.length() > 30)
			vNomFic = vNomFic.substring(0, 30);
		return vNomFic;
	}

	public String getvObs() {
		// Truncation is stored in the field. After the cut to 250 characters, if the last '&'
		// comes after the last ';', the text ends in a broken entity and is cut at that '&'. For
		// example, text ending in "&am" at index 247 leaves 247 characters. With no '&',
		// lastIndexOf gives -1, so nothing more is cut.
		if (vObs != null && vObs.length() > 250) {
			vObs = vObs.substring(0, 250);
			int amp = vObs.lastIndexOf('&');
			if (amp > vObs.lastIndexOf(';'))
				vObs = vObs.substring(0, amp);
		}
		return vObs;
	}

	@Override
	protected List<String> abstractGetNodos() {
		return null;
	}

	@Override
	protected String abstractGetSincro() {
		return null;
	}

	@Override
	protected String abstractGetXml() {
		return null;
	}

	public String gettImagen() {
		return tImagen;
	}

	public void settImagen(String tImagen) {
		this.tImagen = tImagen;
	}

	public void setvNomFic(String vNomFic) {
		this.vNomFic = vNomFic;
	}

	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

}
