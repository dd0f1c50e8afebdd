/*
 * Shows LiqDiariaRep entries as an expandable list. Each group row shows the entry's service code
 * and a euro amount, and its children are a leading address row followed by one row per CargosRep
 * charge. Every group and child view is inflated anew on each call rather than reusing
 * convertView. Typed entries (getvTipo non-null) add the net of their charges to the group amount
 * and show plain charge descriptions. Untyped entries show the stored price and append a shipment
 * or pickup code to each charge description. The entry whose service name equals the suplementos
 * string gets a charge icon and no address row.
 */
package com.ixmedor.trackdelivery.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.CargosRep;
import com.ixmedor.trackdelivery.entidades.LiqDiariaRep;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.Locale;

public class ResumenLiqRepAdapter extends BaseExpandableListAdapter {
    private final ArrayList<LiqDiariaRep> servicios;
    private final Context context;
    /**
     * Used only to resolve the suplementos string when matching service names.
     */
    private final Activity activity;

    public ResumenLiqRepAdapter(ArrayList<LiqDiariaRep> servicios, Context context, Activity activity) {
        this.activity = activity;
        this.servicios = servicios;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return servicios.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        LiqDiariaRep servicio = servicios.get(groupPosition);
        // The first child is the address row, followed by one row per charge
        int i = servicio.getCargos() != null ? servicio.getCargos().size() : 0;
        return i+1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return servicios.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child 0 is the address row, which has no backing object, so it returns null; a charge
        // position past the list also yields null.
        Object object = null;
        if (childPosition == 0) {
            return object;
        }
        ArrayList<CargosRep> listCargos = servicios.get(groupPosition).getCargos();
        // Checking size() >= childPosition keeps childPosition-1 inside the list, e.g. 3 charges
        // accept positions 1 to 3.
        if (listCargos != null && listCargos.size() >= childPosition) {
            object = listCargos.get(childPosition-1);
        }
        return object;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The row is inflated fresh each time, so an icon set below never carries over from
        // another group's row.
        convertView = inflater.inflate(R.layout.list_item_resumen_servicio_liq_rep, parent, false);
        TextView tv_codigo_servicio     = convertView.findViewById(R.id.tv_codigo_servicio);
        TextView tv_precio_servicio     = convertView.findViewById(R.id.tv_precio_servicio);
        LiqDiariaRep servicio = servicios.get(groupPosition);
        // Only a type of exactly "R" gets the ic_recogida icon; other types keep the layout's
        // default drawable.
        if (servicio.getvTipo() != null) {
            if (servicio.getvTipo().equals("R")) {
                tv_codigo_servicio.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_recogida), null, null, null);
            }
        } else {
            // With no type, the icon depends on whether the service name matches the suplementos
            // string resource.
            if (servicio.getvServicio().equals(activity.getString(R.string.suplementos))) {
                tv_codigo_servicio.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_cargo_24), null, null, null);
            }
        }
        // 22-character codes are shortened by dropping characters 6 to 11
        tv_codigo_servicio.setText(servicio.getvServicio().length() == 22 ? servicio.getvServicio().substring(0, 6)+servicio.getvServicio().substring(12) : servicio.getvServicio());
        // Typed entries show their price plus the net of every charge, e.g. getfPrecio 10 with
        // charges 5−2 and 3−3 gives 10 + 3 + 0 = "13.00 €"; the decimal separator follows the
        // default locale.
        if (servicio.getvTipo() != null) {
            float accumulate = 0;
            for (CargosRep cargo : servicio.getCargos()) {
                accumulate += (cargo.getfPrecioRep()-cargo.getfPrecioSop());
            }
            tv_precio_servicio.setText(String.format(Locale.getDefault(),"%.2f \u20AC", (servicio.getfPrecio()+accumulate)));
        } else {
            // Untyped entries show the stored price alone.
            tv_precio_servicio.setText(String.format(Locale.getDefault(),"%.2f \u20AC", servicio.getfPrecio()));
        }
        // The font is loaded from assets on every call, the same font the child rows use.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/saira-extra-light.ttf");
        tv_codigo_servicio.setTypeface(font);
        tv_precio_servicio.setTypeface(font);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LiqDiariaRep servicio = servicios.get(groupPosition);
        // Child 0 is the address row except for the suplementos entry, whose child 0 falls through
        // to the charge branch, where index -1 yields a blank placeholder View.
        if (childPosition == 0 && !servicio.getvServicio().equals(activity.getString(R.string.suplementos))) {
            convertView = inflater.inflate(R.layout.list_item_direccion_liq_rep, parent, false);
            String direccion = "";
            // With a service-type code the text starts as "[code] description" followed by a blank
            // line; a null description becomes "".
            if (servicio.getvCodTipoServ() != null) {
                direccion = "[".concat(servicio.getvCodTipoServ()).concat("] ").concat(Funciones.isNull(servicio.getvDesTipoServ(), "").concat("\n\n"));
            }
            direccion = direccion.concat(servicio.getDireccion().toString());
            direccion = Funciones.isNull(direccion,"");
            TextView tv_direccion = convertView.findViewById(R.id.tv_direccion);
            tv_direccion.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/saira-extra-light.ttf"));
            // The address view is hidden when the combined text is empty.
            if (direccion.isEmpty()) {
                tv_direccion.setVisibility(View.GONE);
            } else {
                tv_direccion.setText(direccion);
            }
        } else {
            ArrayList<CargosRep> listCargos = servicio.getCargos();
            if (listCargos != null && !listCargos.isEmpty()) {
                // Charges start at child 1, so child n shows charge n-1.
                int index = childPosition-1;
                if (index >= 0 && index < listCargos.size()) {
                    CargosRep cargo = listCargos.get(index);
                    convertView = inflater.inflate(R.layout.list_item_resumen_cargo_liq_rep, parent, false);
                    TextView tv_cargo_descripcion     = convertView.findViewById(R.id.tv_cargo_descripcion);
                    TextView tv_cargo_precio     = convertView.findViewById(R.id.tv_cargo_precio);
                    Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/saira-extra-light.ttf");
                    tv_cargo_descripcion.setTypeface(font);
                    tv_cargo_precio.setTypeface(font);
                    // Typed entries show only the description; untyped ones add the shipment code
                    // on a second line, or the pickup code when the shipment code is empty.
                    if (servicio.getvTipo() != null) {
                        tv_cargo_descripcion.setText(cargo.getvDes());
                    } else {
                        if (!cargo.getvCodEnvio().equals("")) {
                            tv_cargo_descripcion.setText(cargo.getvDes().concat("\n").concat(cargo.getvCodEnvio()));
                        } else {
                            if (!cargo.getvCodRec().equals("")) {
                                tv_cargo_descripcion.setText(cargo.getvDes().concat("\n").concat(cargo.getvCodRec()));
                            } else {
                                tv_cargo_descripcion.setText(cargo.getvDes());
                            }
                        }
                    }
                    // Each charge row shows getfPrecioRep minus getfPrecioSop, the same per-charge
                    // amount the group total adds up for typed entries.
                    double precio = cargo.getfPrecioRep()-cargo.getfPrecioSop();
                    tv_cargo_precio.setText(String.format(Locale.getDefault(), "%.2f \u20AC", precio));
                } else {
                    // A position with no matching charge gets a blank View so the list still
                    // receives a non-null row.
                    convertView = new View(context);
                }
            } else {
                convertView = new View(context);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
