/*
 * Lists ServArtiConformeCliUnidades items as rows, each with the article description as the field
 * hint and its units in an editable field. Pressing enter in that field saves the edited units to
 * the SINC_SERV_ARTI_CONFORME_CLI table. Rows are recycled through a ViewHolder stored in the view
 * tag. The enter handler looks up a row by article and service code, updates it if one exists and
 * inserts it otherwise, logging each outcome. It shows an error message when the insert or
 * anything else in the handler fails. A save writes only to the database; the items in the list
 * are left unchanged.
 */
package com.ixmedor.trackdelivery.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.ServArtiConformeCliUnidades;
import com.ixmedor.trackdelivery.entidades.SincServArtiConformeCli;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ServArtiConformeCliUnidadesAdapter extends BaseAdapter {
    private final List<ServArtiConformeCliUnidades> servArtiConformeCliUnidades;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Loaded once here and applied to each newly inflated row.
     */
    private final Typeface face;
    /**
     * Holds the holder of the row most recently bound; every getView call overwrites it, so it
     * only describes the current row during that call.
     */
    private ViewHolder holder;

    public ServArtiConformeCliUnidadesAdapter(List<ServArtiConformeCliUnidades> servArtiConformeCliUnidades, Context c) {
        this.servArtiConformeCliUnidades = servArtiConformeCliUnidades;
        this.inflater = LayoutInflater.from(c);
        this.context = c;
        this.face = Typeface.createFromAsset(c.getAssets(), "fonts/saira-extra-light.ttf");
    }

    @Override
    public int getCount() {
        return servArtiConformeCliUnidades.size();
    }

    @Override
    public Object getItem(int position) {
        return servArtiConformeCliUnidades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final so the key listener below captures this row's item and saves under its codes.
        final ServArtiConformeCliUnidades servArticuloConforme = this.servArtiConformeCliUnidades.get(position);

        // Hint, units text and the enter listener are set on every call, so a recycled row shows
        // and saves the item at its current position.
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters declared on the row's root are not
            // applied by the parent.
            convertView = inflater.inflate(R.layout.list_item_arti_conforme_cli, null);

            holder = new ViewHolder();

            holder.til_articulo = convertView.findViewById(R.id.til_articulo);
            holder.til_articulo.setTypeface(face);

            holder.et_unidades = convertView.findViewById(R.id.et_unidades);
            holder.et_unidades.setTypeface(face);

            // The holder is kept in the tag so a recycled row reuses its looked-up views instead
            // of calling findViewById again.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            holder.til_articulo.setHint(servArticuloConforme.getvDesArti());
            holder.et_unidades.setText(Funciones.FloatToStr(servArticuloConforme.getfUnidades()));
            // Labels the soft keyboard's action key "Guardar"; the action id passed is the enter
            // key code.
            holder.et_unidades.setImeActionLabel("Guardar", KeyEvent.KEYCODE_ENTER);
            // Pressing enter saves the units: updates the existing row or inserts a new one
            holder.et_unidades.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down is handled, so one press saves once; the matching key-up and
                    // every other key return false and pass through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                try {
                                    PDACliente.getInstanceDBAdapter(context).open(true);
                                    ContentValues values = new ContentValues();
                                    // A new upper-case GUID is generated on every save, so an
                                    // update also replaces the stored row's U_GUID.
                                    values.put(SincServArtiConformeCli.U_GUID,
                                            UUID.randomUUID().toString().toUpperCase(Locale.getDefault()));
                                    values.put("V_COD_SERV", servArticuloConforme.getvCodServ());
                                    values.put("V_COD_ARTI", servArticuloConforme.getvCodArti());
                                    // Units are read from v, the field that received the key,
                                    // rather than from the shared holder field, which later
                                    // getView calls reassign.
                                    values.put("F_UNIDADES", Funciones.stringToFloat(((AppCompatEditText) v).getText().toString()));

                                    // sqlEscapeString quotes each code as a SQL string literal;
                                    // String.valueOf turns a null code into the text "null".
                                    Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(
                                            "SELECT * FROM SINC_SERV_ARTI_CONFORME_CLI" +
                                            " WHERE V_COD_ARTI = " + DatabaseUtils.sqlEscapeString(String.valueOf(servArticuloConforme.getvCodArti())) +
                                            " AND V_COD_SERV = " + DatabaseUtils.sqlEscapeString(String.valueOf(servArticuloConforme.getvCodServ())));

                                    // A null or empty cursor means no row exists yet for this
                                    // article and service, so the values are inserted instead.
                                    if (cursor != null && cursor.getCount() > 0) {
                                            // The update targets the row found by the article and
                                            // service codes used in the lookup above.
                                            if (PDACliente.getInstanceDBAdapter(context).update(
                                                    "SINC_SERV_ARTI_CONFORME_CLI",
                                                    values,
                                                    "V_COD_ARTI = " + DatabaseUtils.sqlEscapeString(String.valueOf(servArticuloConforme.getvCodArti())) +
                                                    " AND V_COD_SERV = " + DatabaseUtils.sqlEscapeString(String.valueOf(servArticuloConforme.getvCodServ())), null) != -1) {
                                                // The log uses the item's own GUID, not the one just
                                                // written.
                                                LogManager.getInstance().logInfo("Se ha actualizado el articulo " + servArticuloConforme.getuGuid() + ", " +
                                                        servArticuloConforme.getvCodArti() + ".");
                                            } else {
                                                LogManager.getInstance().logInfo("No se ha podido actualizar el articulo " + servArticuloConforme.getuGuid() + ", " +
                                                        servArticuloConforme.getvCodArti() + ".");
                                            }
                                    } else {
                                        // An insert result of -1 counts as failure and is also
                                        // shown to the user; an update failure is only logged.
                                        if (PDACliente.getInstanceDBAdapter(context).insert("SINC_SERV_ARTI_CONFORME_CLI", null, values) == -1) {
                                            LogManager.getInstance().logInfo("No se ha podido guardar las unidades " + servArticuloConforme.getuGuid() + ", " +
                                                    servArticuloConforme.getvCodArti() + ".");
                                            // The cast requires context to be an Activity for the
                                            // message to be shown.
                                            FuncionesAndroid.mostrarMensajeError(((Activity) context).getLayoutInflater(), new Toast(context), "No se ha podido guardar las unidades");
                                        } else {
                                            LogManager.getInstance().logInfo("Guardado el articulo " + servArticuloConforme.getuGuid() + ", " +
                                                    servArticuloConforme.getvCodArti() + ".");
                                        }
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                } catch (Exception e) {
                                    // Any exception thrown during the save is logged with its
                                    // stack trace and reported to the user.
                                    LogManager.getInstance().logError("No se ha podido guardar las unidades " + servArticuloConforme.getuGuid() + ", " +
                                            servArticuloConforme.getvCodArti() + ".", e);
                                    FuncionesAndroid.mostrarMensajeError(((Activity) context).getLayoutInflater(), new Toast(context), "No se ha podido guardar las unidades.");
                                }
                                // Enter key-down is consumed even when the save failed, so the
                                // field does not process it further.
                                return true;
                        }
                    }
                    return false;
                }
            });

        return convertView;
    }

    /**
     * Caches a row's two views so binding skips the view lookups.
     */
    private class ViewHolder {
        TextInputLayout til_articulo;
        AppCompatEditText et_unidades;
    }
}
