/*
 * Describes a reading point (code, description, group, type, and active, admin-only, tracking and
 * mobility flags) stored in PUNTO_LECT, with Entidad overrides for writing it and two static
 * lookups for reading it. isExistePuntoLect checks whether a code is usable on the device: it must
 * be active, not admin-only and have mobility enabled. select loads one row by code, scoped to a
 * group. Both lookups open the shared adapter from PDACliente, run raw SQL, close the cursor,
 * close the adapter in finally, and on failure return false or null instead of throwing.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;

public class PuntoLec extends Entidad {

    private String vCod;
    private String vDes;
    private String vCodGrupo;
    private String vTipo;
    private boolean bActivo;
    private boolean bSoloAdmin;
    private boolean bTracking;
    private boolean bMovilidad;

    /**
     * Values stored in the V_TIPO column.
     */
    public static final String TIPO_PUNTO_LEC_LLEGADA = "D";
    public static final String TIPO_PUNTO_LEC_INVENTARIO = "I";
    public static final String TIPO_PUNTO_LEC_SALIDA = "O";
    public static final String TIPO_PUNTO_LEC_CIERRE = "C";
    public static final String TIPO_PUNTO_LEC_DISTRIBUCION = "DT";
    public static final String TIPO_PUNTO_LEC_PLATAFORMA = "OT";
    public static final String TIPO_PUNTO_LEC_CLIENTE = "CL";
    public static final String TIPO_PUNTO_LEC_ALMACEN = "A";
    public static final String TIPO_PUNTO_LEC_CONTROL_KILOS = "CK";
    public static final String TABLE = "PUNTO_LECT";

    public static final String V_COD = "V_COD";
    public static final String V_DES = "V_DES";
    public static final String B_ACTIVO = "B_ACTIVO";
    public static final String B_TRACKING = "B_TRACKING";
    public static final String B_SOLO_ADMIN = "B_SOLO_ADMIN";
    public static final String B_MOVILIDAD = "B_MOVILIDAD";
    public static final String V_COD_GRUPO = "V_COD_GRUPO";
    public static final String V_TIPO = "V_TIPO";

    public PuntoLec() {

    }

    /**
     * Only select builds loaded instances with this; bMovilidad is not a parameter, so those
     * instances report false for it.
     */
    private PuntoLec(String vCod, String vDes, String vCodGrupo,
                     boolean bActivo, boolean bTracking, boolean bSoloAdmin,
                     String vTipo) {
        this.vCod = vCod;
        this.vDes = vDes;
        this.vCodGrupo = vCodGrupo;
        this.bActivo = bActivo;
        this.bTracking = bTracking;
        this.bSoloAdmin = bSoloAdmin;
        this.vTipo = vTipo;
    }

    @Override
    protected ContentValues getAbstractValues() {
        // Booleans are put as Boolean objects, which SQLite stores as 1 or 0; the "= 1" and "= 0"
        // tests in isExistePuntoLect depend on that form.
        ContentValues newValues = new ContentValues();
        newValues.put(V_COD, this.getvCod());
        newValues.put(V_DES, this.getvDes());
        newValues.put(B_ACTIVO, this.isbActivo());
        newValues.put(B_TRACKING, this.isbTracking());
        newValues.put(B_SOLO_ADMIN, this.isbSoloAdmin());
        newValues.put(B_MOVILIDAD, this.isbMovilidad());
        newValues.put(V_COD_GRUPO, this.getvCodGrupo());
        newValues.put(V_TIPO, this.getvTipo());
        newValues.put(Entidad.U_GUID, this.getuGuid());

        return newValues;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{V_COD, V_DES, B_ACTIVO, B_TRACKING,
                B_SOLO_ADMIN, B_MOVILIDAD, V_COD_GRUPO,
                V_TIPO, Entidad.U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        return Entidad.U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getuGuid()));
    }

    /**
     * Indica si el punto de lectura existe de forma activo en la base de datos
     *
     * @param context Contexto de la aplicación
     * @param vCod    Código del punto de lectura a comprobar
     * @return true si el punto de lectura existe de forma activo en la base de datos, false si no es así
     */
    public static boolean isExistePuntoLect(Context context, String vCod) {
        boolean existe = false;
        String consulta;

        try {
            // The adapter is opened before the query and closed in finally, whether the query
            // succeeds or throws.
            PDACliente.getInstanceDBAdapter(context).open(false);
            // The code is escaped into a quoted literal; a null vCod becomes the text 'null'
            // through String.valueOf, and "like" makes the match ignore ASCII case.
            consulta = "Select " + V_COD + " from " + PuntoLec.TABLE + " where " +
                            "" + B_ACTIVO + " = 1 and " + B_SOLO_ADMIN + " = 0 and " +
                            "" + B_MOVILIDAD + " = 1  and " + V_COD + " like "
                            + DatabaseUtils.sqlEscapeString(String.valueOf(vCod)) + " ";

            Cursor mCursor = PDACliente.getInstanceDBAdapter(context).query(consulta);

            if (mCursor != null) {
                // Any number of matching rows above zero counts, so duplicate codes still return
                // true.
                if (mCursor.getCount() > 0) {
                    existe = true;
                }
                mCursor.close();
            }
        } catch (Exception ex) {
            // The error is only logged, and existe stays false.
            LogManager.getInstance().logError("No se ha podido obtener la descripcion del punto de lectura.", ex);
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {
                LogManager.getInstance().logError("", e);
            }
        }

        return existe;
    }

    public static PuntoLec select(Context context, String vCod, String vCodGrupo) {
        PuntoLec puntoLecResult = null;

        try {
            String sRestriccion;

            // A null vCodGrupo throws here; the catch below swallows it, and select returns null.
            if (!vCodGrupo.equals("")) {
                sRestriccion = " where " + PuntoLec.V_COD + " = "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(vCod)) + " and "
                        + PuntoLec.V_COD_GRUPO + " = " + DatabaseUtils.sqlEscapeString(vCodGrupo);
            } else {
                // An empty group means any group except the one stored in VarGen under
                // CodGrupoRuta. For example, with vCodGrupo "" and code X the clause is V_COD =
                // 'X' and V_COD_GRUPO != that route group.
                sRestriccion = " where " + PuntoLec.V_COD + " = "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(vCod)) + " and "
                        + PuntoLec.V_COD_GRUPO + " != "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(
                        VarGen.getVarGenValue("CodGrupoRuta", context)));
            }

            PDACliente.getInstanceDBAdapter(context).open(false);
            String consulta = "Select * from " + PuntoLec.TABLE + "" + sRestriccion;
            Cursor mCursor = PDACliente.getInstanceDBAdapter(context).query(consulta);
            // When several rows match, only the first one the cursor returns is used.
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                // Flags are read as text and turned into booleans by Funciones.stringToBoolean. A
                // missing column gives index -1, getString then throws, and the method returns
                // null.
                puntoLecResult = new PuntoLec(mCursor.getString(mCursor.getColumnIndex(PuntoLec.V_COD)),
                        mCursor.getString(mCursor.getColumnIndex(PuntoLec.V_DES)),
                        mCursor.getString(mCursor.getColumnIndex(PuntoLec.V_COD_GRUPO)),
                        Funciones.stringToBoolean(mCursor.getString(mCursor.getColumnIndex(PuntoLec.B_ACTIVO))),
                        Funciones.stringToBoolean(mCursor.getString(mCursor.getColumnIndex(PuntoLec.B_TRACKING))),
                        Funciones.stringToBoolean(mCursor.getString(mCursor.getColumnIndex(PuntoLec.B_SOLO_ADMIN))),
                        mCursor.getString(mCursor.getColumnIndex(PuntoLec.V_TIPO)));
            }
            if (mCursor != null) {
                mCursor.close();
            }
        } catch (Exception ex) {

        } finally {
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {

            }
        }

        // Null means no matching row, or any failure during the query, including a null vCodGrupo.
        return puntoLecResult;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    public String getvCod() {
        return vCod;
    }

    public String getvCodGrupo() {
        return vCodGrupo;
    }

    public String getvDes() {
        return vDes;
    }

    /** Texto que muestran los desplegables. */
    @Override
    public String toString() {
        return vDes;
    }

    public String getvTipo() {
        return vTipo;
    }

    public boolean isbActivo() {
        return bActivo;
    }

    public boolean isbMovilidad() {
        return bMovilidad;
    }

    public boolean isbSoloAdmin() {
        return bSoloAdmin;
    }

    public boolean isbTracking() {
        return bTracking;
    }

    public void setbActivo(boolean bActivo) {
        this.bActivo = bActivo;
    }

    public void setbMovilidad(boolean bMovilidad) {
        this.bMovilidad = bMovilidad;
    }

    public void setbSoloAdmin(boolean bSoloAdmin) {
        this.bSoloAdmin = bSoloAdmin;
    }

    public void setbTracking(boolean bTracking) {
        this.bTracking = bTracking;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public void setvCodGrupo(String vCodGrupo) {
        this.vCodGrupo = vCodGrupo;
    }

    public void setvDes(String vDes) {
        this.vDes = vDes;
    }

    public void setvTipo(String vTipo) {
        this.vTipo = vTipo;
    }
}
