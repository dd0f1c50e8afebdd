package com.ixmedor.trackdelivery.utils;

/**
 * Parámetro de una llamada a un servicio, o extra de un intent: un nombre y su valor. El valor se
 * envía en su forma toString.
 */
public class TipoParametro {

    private final String id;
    private final Object valor;

    public TipoParametro(String id, Object valor) {
        this.id = id;
        this.valor = valor;
    }

    public String getId() {
        return id;
    }

    public Object getValor() {
        return valor;
    }
}
