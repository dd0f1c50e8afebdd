/*
 * Push or server notification with eight text fields. fromJson reads each key on its own, and
 * every setter turns null into "". As a result, no getter returns null, whatever the JSON holds.
 */
package com.ixmedor.trackdelivery.entidades;

import org.json.JSONException;
import org.json.JSONObject;

public class Notificacion {
	/**
	 * Every field starts as "", so a notification built with the no-argument constructor already
	 * has no null fields.
	 */
	private String titulo = "";
	private String mensaje = "";
	private String fechaHora = "";
	private String urlImagen = ""; 
	private String enlace = "";
	private String tipo = "";
	private String id = "";
	private String guid = "";
	
	// Each field is optional in the JSON; missing ones keep their empty default
	public static Notificacion fromJson(JSONObject json) {
		Notificacion notificacion = new Notificacion();
		try {
			// Each key has its own try, so a missing key skips only that field. Android's
			// getString also turns non-string values, such as numbers, into text.
			notificacion.setTitulo(json.getString("titulo"));
		} catch(JSONException e) {
			
		}
		
		try {
			notificacion.setMensaje(json.getString("mensaje"));
		} catch(JSONException e) {
			
		}
		
		try {
			notificacion.setUrlImagen(json.getString("urlImagen"));
		} catch(JSONException e) {
			
		}
		
		try {
			notificacion.setFechaHora(json.getString("fechaHora"));
		} catch(JSONException e) {
			
		}
		
		try {
			notificacion.setEnlace(json.getString("enlace"));
		} catch(JSONException e) {
			
		}
		
		try {
			notificacion.setTipo(json.getString("tipo"));
		} catch(JSONException e) {
			
		}
		
		try {
			notificacion.setId(json.getString("id"));
		} catch(JSONException e) {
			
		}
		
		try {
			notificacion.setGuid(json.getString("guid"));
		} catch(JSONException e) {
			
		}
		
		return notificacion;
	}
	
	/**
	 * fromJson creates instances through this constructor and then fills them with setters.
	 */
	public Notificacion () {}
	
	public String getEnlace() {
		return enlace;
	}
	public String getFechaHora() {
		return fechaHora;
	}
	public String getGuid() {
		return guid;
	}
	public String getId() {
		return id;
	}
	public String getMensaje() {
		return mensaje;
	}
	public String getTipo() {
		return tipo;
	}
	public String getTitulo() {
		return titulo;
	}
	public String getUrlImagen() {
		return urlImagen;
	}
	public void setEnlace(String value) {
		// Null becomes "" so the field keeps its non-null rule; the other setters follow the same
		// pattern.
		this.enlace = value == null ? "" : value;
	}
	public void setFechaHora(String value) {
		this.fechaHora = value == null ? "" : value;
	}
	public void setGuid(String value) {
		this.guid = value == null ? "" : value;
	}
	public void setId(String value) {
		this.id = value == null ? "" : value;
	}
	public void setMensaje(String value) {
		this.mensaje = value == null ? "" : value;
	}
	public void setTipo(String value) {
		this.tipo = value == null ? "" : value;
	}
	public void setTitulo(String value) {
		this.titulo = value == null ? "" : value;
	}
	public void setUrlImagen(String value) {
		this.urlImagen = value == null ? "" : value;
	}
}
