/*
 * Base for the sync types. The public getSincro, getNodos and getFormatXml each forward to an
 * abstract method that a subclass implements. Subclasses assign dbAdapter in their constructors.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import com.ixmedor.trackdelivery.adapters.DBAdapter;

import java.util.List;

public abstract class TipoSincro {

    protected DBAdapter dbAdapter;
    private String dFec;
    private String uGuid;

    public String getSincro() {
        return abstractGetSincro();
    }

    public List<String> getNodos() {
        return abstractGetNodos();
    }

    /**
     * Renders from the current field values, so callers must set them first.
     */
    public String getFormatXml() {
        return abstractGetXml();
    }

    protected abstract List<String> abstractGetNodos();

    protected abstract String abstractGetSincro();

    protected abstract String abstractGetXml();

    public String getdFec() {
        return dFec;
    }

    public String getuGuid() {
        return uGuid;
    }

    public void setdFec(String dFec) {
        this.dFec = dFec;
    }

    public void setuGuid(String uGuid) {
        this.uGuid = uGuid;
    }
}
