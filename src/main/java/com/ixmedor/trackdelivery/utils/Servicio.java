package com.ixmedor.trackdelivery.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase para gestionar servicios de comunicacion con clases
 * Parámetros que necesita la clase principal para realizar la comunicación:
 * activity: La clase principal
 * url: La url del servicio
 * metodo: El metodo a ejecutar del servicio
 * parametros: Los parametros de la llamada
 *
 */
public class Servicio {

    private Activity activity;
    private String url;
    private String metodo;
    private List<TipoParametro> parametros;
    private String error;

    /**
     * With this constructor parametros stays null, so users of getParametros must handle null as
     * well as a list.
     */
    public Servicio(Activity activity, String url, String metodo) {
        this.url = url;
        this.metodo = metodo;
        this.parametros = null;
        // error starts as "" rather than null in every constructor.
        this.error = "";
        this.activity = activity;
    }


    public Servicio(Activity activity, String url, String metodo, TipoParametro parametro) {
        this.url = url;
        this.metodo = metodo;
        this.parametros = new ArrayList<>();
        this.parametros.add(parametro);
        this.error = "";
        this.activity = activity;
    }


    /**
     * Copies the given list, so later changes by the caller do not reach this object; a null list
     * throws NullPointerException.
     */
    public Servicio(Activity activity, String url, String metodo, List<TipoParametro> parametros) {
        this.url = url;
        this.metodo = metodo;
        this.parametros = new ArrayList<>();
        this.parametros.addAll(parametros);
        this.error = "";
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getError() {
        return error;
    }

    public String getMetodo() {
        return metodo;
    }

    public List<TipoParametro> getParametros() {
        return parametros;
    }

    public String getUrl() {
        return url;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setMetodo(String metodo) {
        this.metodo = metodo;
    }

    public void setParametros(List<TipoParametro> parametros) {
        // Unlike the list constructor, this stores the caller's reference without copying it.
        this.parametros = parametros;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
