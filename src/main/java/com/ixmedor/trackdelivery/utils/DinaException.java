package com.ixmedor.trackdelivery.utils;

/**
 * Excepción de la aplicación dina, contiene el mensaje con el que se ha escrito la excepción.
 * 
 */
public class DinaException extends Exception{

	private static final long serialVersionUID = 1093943884144754068L;

	/**
	 * Constructor.
	 * 
	 * @param message Mensaje del error.
	 */
	public DinaException(String message) {
		super(message);
	}
}
