package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincComprobantes;
import com.ixmedor.trackdelivery.entidades.SincDocCap;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.Image2Base64;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends an image for each row of the SincComprobantes table. The JPEG named after the row's GUID
 * is Base64-encoded and written, together with the GUID, user and agency, into a SINC_COMPROBANTES
 * element. abstractGetSincro concatenates the elements and leaves rows without an image in the
 * table. abstractGetNodos wraps each element in SINC_IMAGENES and deletes any row for which
 * neither image folder gives data. A failure while handling a row is logged, and only that row is
 * skipped.
 */
public class SincroComprobantes extends TipoSincro {
    /**
     * Etiqueta de la sincronización de las imagenes.
     */
    public static final String NODE = "SINC_COMPROBANTES";

    /**
     * Supplies the table name, the column list and the GUID column constant used by both queries.
     */
    private final SincComprobantes entidad;

    /**
     * Etiqueta de la imagen.
     */
    private static final String T_IMAGEN = "T_IMAGEN";

    /**
     * Id de usuario
     */
    private String vCodUsu;

    /**
     * Codigo de agencia
     */
    private String vCodAge;

    /**
     * Imagen
     */
    private String tImagen;

    public SincroComprobantes(DBAdapter p_dbAdapter) {
        dbAdapter = p_dbAdapter;
        entidad = new SincComprobantes();
    }

    @Override
    protected String abstractGetSincro() {
        String xml = "";

        dbAdapter.openForThread(false);
        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                setuGuid(cursor.getString(cursor.getColumnIndex(SincComprobantes.U_GUID)));
                setvCodUsu(cursor.getString(cursor.getColumnIndex("V_COD_USU")));
                setvCodAge(cursor.getString(cursor.getColumnIndex("V_COD_AGE")));

                try {
                    // The image is looked up first in SincComprobantes' image folder, then in the
                    // docCap folder under the public "IxmeDorTrack&Delivery" directory.
                    File dirImagenes = SincComprobantes.getDirImagenes();

                    // The file name uses the raw GUID column braces included: GUID {A1} gives
                    // {A1}.jpeg. Only the XML attribute has its braces stripped.
                    String fileName = cursor.getString(cursor.getColumnIndex(SincComprobantes.U_GUID)) +
                            ".jpeg";
                    String encodedfile = Image2Base64.encodeTobase64(dirImagenes, fileName);

                    // A null result and an empty string both count as no image; only in that case
                    // is the second folder tried.
                    if (!(encodedfile == null || encodedfile.equals(""))) {
                        // codificar en base 64
                        settImagen(encodedfile);
                        xml = xml + getFormatXml();
                    } else {
                        File dirImagenesDocCap = new File(Environment.getExternalStoragePublicDirectory(
                                "IxmeDorTrack&Delivery"), "docCap");
                        // The column is looked up by SincDocCap's GUID constant in this cursor, so
                        // that name must also be among the SincComprobantes fields queried.
                        String fileNameDocCap = cursor.getString(cursor.getColumnIndex(SincDocCap.U_GUID)) + ".jpeg";
                        String encodeFileDocCap = Image2Base64.encodeTobase64(dirImagenesDocCap, fileNameDocCap);
                        // When neither folder gives data, this row adds nothing to the string and
                        // stays in the table.
                        if (encodeFileDocCap != null && !encodeFileDocCap.equals("")) {
                            // codificar en base 64
                            settImagen(encodeFileDocCap);
                            xml = xml + getFormatXml();
                        }
                    }
                } catch (Exception e) {
                    // Any exception for this row, from the cursor or the encoder, skips only that
                    // row. getuGuid already holds the row's GUID for the message.
                    LogManager.getInstance().logError("No se ha podido recuperar el sello: " + getuGuid(), e);
                }
            }
        }
        cursor.close();
        dbAdapter.close();
        // The logged XML includes the full Base64 image text of every element.
        LogManager.getInstance().logDebug("Xml: " + xml);
        return xml;
    }

    @Override
    protected String abstractGetXml() {
        // Only the GUID has its braces stripped. The user and agency codes go in as read from the
        // cursor, and T_IMAGEN holds the Base64 text.
        return "<" + NODE + " " + SincComprobantes.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{",
                "\\}"}, "", getuGuid()) + "' V_COD_USU='" + getvCodUsu() + "' V_COD_AGE='" + getvCodAge() + "' "
                + T_IMAGEN + "='" + gettImagen() + "'/>";
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> xml = new ArrayList<String>();

        dbAdapter.openForThread(false);
        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                setuGuid(cursor.getString(cursor.getColumnIndex(SincComprobantes.U_GUID)));
                setvCodUsu(cursor.getString(cursor.getColumnIndex("V_COD_USU")));
                setvCodAge(cursor.getString(cursor.getColumnIndex("V_COD_AGE")));

                try {
                    File dirImagenes = SincComprobantes.getDirImagenes();

                    String fileName = cursor.getString(cursor.getColumnIndex(SincComprobantes.U_GUID)) + ".jpeg";
                    String encodedfile = Image2Base64.encodeTobase64(dirImagenes, fileName);
                    if (!(encodedfile == null || encodedfile.equals(""))) {
                        settImagen(encodedfile);
                        // Each node is wrapped in a SINC_IMAGENES element, which abstractGetSincro
                        // does not add.
                        xml.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                    } else {
                        // Second lookup in the docCap folder, using the same GUID-based file name
                        // as the first.
                        File dirImagenesDocCap = new File(Environment.getExternalStoragePublicDirectory(
                                "IxmeDorTrack&Delivery"), "docCap");
                        String fileNameDocCap = cursor.getString(cursor.getColumnIndex(SincComprobantes.U_GUID)) + ".jpeg";
                        String encodeFileDocCap = Image2Base64.encodeTobase64(dirImagenesDocCap, fileNameDocCap);
                        if (encodeFileDocCap != null && !encodeFileDocCap.equals("")) {
                            settImagen(encodeFileDocCap);
                            xml.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                        } else {
                            // A row with no image in either folder is deleted through
                            // SincComprobantes.getWhereDelete for its GUID, so it is not picked up
                            // on later syncs. The log line is written only when at least one row
                            // was removed.
                            if (dbAdapter.delete("SINC_COMPROBANTES", SincComprobantes.getWhereDelete(getuGuid
                                    ()), null) > 0) {
                                LogManager.getInstance().logInfo("SincComprobantes " + getuGuid() + " eliminada");
                            }
                        }
                    }
                } catch (Exception e) {
                    LogManager.getInstance().logError("No se ha podido recuperar el sello: " + getuGuid(), e);
                }
            }
        }
        cursor.close();
        dbAdapter.close();
        // Logs the list's string form, which includes every wrapped element and its image data.
        LogManager.getInstance().logDebug("Xml: " + xml);
        return xml;
    }

    public String gettImagen() {
        return tImagen;
    }

    public String getvCodAge() {
        return vCodAge;
    }

    public String getvCodUsu() {
        return vCodUsu;
    }

    public void settImagen(String tImagen) {
        this.tImagen = tImagen;
    }

    public void setvCodAge(String vCodAge) {
        this.vCodAge = vCodAge;
    }

    public void setvCodUsu(String vCodUsu) {
        this.vCodUsu = vCodUsu;
    }

}
