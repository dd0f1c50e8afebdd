/*
 * Groups nine image-related synchronizers under one SINC_IMAGENES section. The constructor builds
 * every child with the same DBAdapter, and the children are called strictly one after another.
 * abstractGetSincro wraps the concatenated output of all children in a single SINC_IMAGENES
 * element, whereas abstractGetNodos only merges each child's node list. Both walk the children in
 * the same fixed order. The setters let a caller replace any child before those calls run.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import com.ixmedor.trackdelivery.adapters.DBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * SINC_IMAGENES, que es una agrupadora de INCIDENCIAS_ENVIOS,
 * INCIDENCIAS_RECOGIDAS, DOC_CAP, COMPROBANTES, DOC_CAP_REC, FIRMAS,
 * FIRMAS_REC, FIRMAS_SERVICIOS_URBANOS, FIRMAS_SERVICIOS
 */
public class SincroImagenes extends TipoSincro {

	private SincroEnvIncidencia incidenciasEnvios;
	private SincroRecIncidencia incidenciasRecogidas;
	private SincroDocCap docCaps;
	private SincroComprobantes comprobantes;
	private SincroDocCapRec docCapsRec;
	private SincroFirmas firmas;
	private SincroFirmasRec firmasRec;
	private SincroFirmasServUrb firmasServUrb;
	private SincroFirmasServicios firmasServicios;

	/**
	 * Every child receives this object's adapter instance, so all queries made through this
	 * grouping go through a single DBAdapter.
	 */
	public SincroImagenes(DBAdapter dbAdapter) {
		super();
		this.dbAdapter = dbAdapter;
		incidenciasEnvios = new SincroEnvIncidencia(dbAdapter);
		incidenciasRecogidas = new SincroRecIncidencia(dbAdapter);
		docCaps = new SincroDocCap(dbAdapter);
		comprobantes = new SincroComprobantes(dbAdapter);
		docCapsRec = new SincroDocCapRec(dbAdapter);
		firmas = new SincroFirmas(dbAdapter);
		firmasRec = new SincroFirmasRec(dbAdapter);
		firmasServUrb = new SincroFirmasServUrb(dbAdapter);
		firmasServicios = new SincroFirmasServicios(dbAdapter);
	}

	@Override
	protected String abstractGetSincro() {
		String xml = "";
		xml = "<SINC_IMAGENES>";

		// Obtenemos los nodos de cada una de las entidades
		xml = xml + incidenciasEnvios.getSincro();
		xml = xml + incidenciasRecogidas.getSincro();
		xml = xml + docCaps.getSincro();
		xml = xml + comprobantes.getSincro();
		xml = xml + docCapsRec.getSincro();
		xml = xml + firmas.getSincro();
		xml = xml + firmasRec.getSincro();
		xml = xml + firmasServUrb.getSincro();
		xml = xml + firmasServicios.getSincro();

		// The closing tag is appended even when no child produced output, so the section is always
		// present as an opening and closing SINC_IMAGENES pair.
		xml = xml + "</SINC_IMAGENES>";

		return xml;
	}

	@Override
	protected List<String> abstractGetNodos() {
		List<String> nodos = new ArrayList<String>();

		// Obtenemos los nodos de cada una de las entidades
		nodos.addAll(incidenciasEnvios.getNodos());
		nodos.addAll(incidenciasRecogidas.getNodos());
		nodos.addAll(docCaps.getNodos());
		nodos.addAll(comprobantes.getNodos());
		nodos.addAll(docCapsRec.getNodos());
		nodos.addAll(firmas.getNodos());
		nodos.addAll(firmasRec.getNodos());
		nodos.addAll(firmasServUrb.getNodos());
		nodos.addAll(firmasServicios.getNodos());

		return nodos;
	}

	@Override
	protected String abstractGetXml() {
		return "";
	}

	public SincroComprobantes getComprobantes() {
		return comprobantes;
	}

	public SincroDocCap getDocCaps() {
		return docCaps;
	}

	public SincroDocCapRec getDocCapsRec() {
		return docCapsRec;
	}

	public SincroFirmas getFirmas() {
		return firmas;
	}

	public SincroFirmasRec getFirmasRec() {
		return firmasRec;
	}

	public SincroFirmasServUrb getFirmasServUrb() {
		return firmasServUrb;
	}

	public SincroFirmasServicios getFirmasServicios() {
		return firmasServicios;
	}

	public SincroEnvIncidencia getIncidenciasEnvios() {
		return incidenciasEnvios;
	}

	public SincroRecIncidencia getIncidenciasRecogidas() {
		return incidenciasRecogidas;
	}

	public void setComprobantes(SincroComprobantes comprobantes) {
		this.comprobantes = comprobantes;
	}

	public void setDocCaps(SincroDocCap docCaps) {
		this.docCaps = docCaps;
	}

	public void setDocCapsRec(SincroDocCapRec docCapsRec) {
		this.docCapsRec = docCapsRec;
	}

	public void setFirmas(SincroFirmas firmas) {
		this.firmas = firmas;
	}

	public void setFirmasRec(SincroFirmasRec firmasRec) {
		this.firmasRec = firmasRec;
	}

	public void setFirmasServUrb(SincroFirmasServUrb firmasServUrb) {
		this.firmasServUrb = firmasServUrb;
	}

	public void setFirmasServicios(SincroFirmasServicios firmasServicios) {
		this.firmasServicios = firmasServicios;
	}

	public void setIncidenciasEnvios(SincroEnvIncidencia incidenciasEnvios) {
		this.incidenciasEnvios = incidenciasEnvios;
	}

	public void setIncidenciasRecogidas(SincroRecIncidencia incidenciasRecogidas) {
		this.incidenciasRecogidas = incidenciasRecogidas;
	}

}
