/*
 * Collects two lists of trace results, errors and faults, and turns numeric trace error codes into
 * Spanish messages. Both list getters create an empty list on first use, so callers can add to
 * them without a null check. This holds even after a setter has stored null.
 */
package com.ixmedor.trackdelivery.entidades;

import java.util.ArrayList;

public class ResumenTrazas {
	
	private ArrayList<ErroresTrazas> listaErrores;
	
	private ArrayList<FaltasTrazas> listaFaltas;
	
	public static final String TABLE = "RESUMEN_TRAZAS";

	public ArrayList<ErroresTrazas> getListaErrores() {
		if(listaErrores == null) listaErrores = new ArrayList<ErroresTrazas>();
		
		return listaErrores;
	}

	public ArrayList<FaltasTrazas> getListaFaltas() {
		if(listaFaltas == null) listaFaltas = new ArrayList<FaltasTrazas>();
		
		return listaFaltas;
	}
	
	/**
	 * Codes 1 to 12 each map to one message; any other code, such as 0 or 13, returns the empty
	 * string.
	 */
	public static String getDescripcionErrorTraza(int iCodigo)
	{
		String strDescripcionError = "";
		
		switch (iCodigo)
		{
		case 1:
			strDescripcionError = "El código del punto de lectura viene vacío.";
			break;
		case 2:
			strDescripcionError = "El código del punto de lectura no existe o está inactivo.";
			break;
		case 3:
			strDescripcionError = "El usuario no existe.";
			break;
		case 4:
			strDescripcionError = "El envío no existe o el usuario no tiene suficientes permisos para emprender esta acción.";
			break;
		case 5:
			strDescripcionError = "Fallo en el proceso de grabación de la lectura.";
			break;
		case 6:
			strDescripcionError = "Error al marcar el envío como validado.";
			break;
		case 7:
			strDescripcionError = "El número de bulto es incorrecto. Debe ser un número de 3 cifras.";
			break;
		case 8:
			strDescripcionError = "El repartidor no existe o está inactivo.";
			break;
		case 9:
			strDescripcionError = "El número de bulto no existe.";
			break;
		case 10:
			strDescripcionError = "El cliente no existe.";
			break;
		case 11:
			strDescripcionError = "El departamento no existe.";
			break;
		case 12:
			// Being the last case, it needs no break to stop.
			strDescripcionError = "El bulto ya ha sido leído.";
		}
		
		return strDescripcionError;
	}

	public void setListaErrores(ArrayList<ErroresTrazas> listaErrores) {
		this.listaErrores = listaErrores;
	}

	public void setListaFaltas(ArrayList<FaltasTrazas> listaFaltas) {
		this.listaFaltas = listaFaltas;
	}	
	
}
