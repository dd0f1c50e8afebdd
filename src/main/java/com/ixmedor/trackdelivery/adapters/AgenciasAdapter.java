/*
 * Lists agencies with one checkbox each for CierreCargaActivity. Toggling a row flips the selected
 * flag on the Agencia object itself and reports the change back through seleccionarAgencia. A
 * select-all checkbox that lives in the activity's layout is recomputed by seleccionarCheckTodas
 * after each single toggle and after each data replacement. seleccionarTodas applies one state to
 * every agency. The host must be a CierreCargaActivity whose layout contains cb_select_all,
 * because the activity is cast and that view is looked up directly.
 */
package com.ixmedor.trackdelivery.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixmedor.trackdelivery.CierreCargaActivity;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.Agencia;

import java.util.ArrayList;

public class AgenciasAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Replaced as a whole by actualizarDatos. The adapter changes the selected flags on these same
     * objects, so the caller's list sees every toggle.
     */
    private ArrayList<Agencia> datos;

    /**
     * Loaded once in the constructor and shared by every row.
     */
    private final Typeface face;

    public AgenciasAdapter(Activity activity, ArrayList<Agencia> datos) {
        this.activity = activity;
        this.datos = datos;

        // Fuente
        face = Typeface.createFromAsset(activity.getAssets(), "fonts/saira-extra-light.ttf");
    }

    public void actualizarDatos(ArrayList<Agencia> datos) {
        this.datos = datos;

        // The select-all box is recomputed before the redraw so it matches the new list at once.
        seleccionarCheckTodas();

        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View vista = view;

        // Recycled rows are reused as they are. Text, checked state and both listeners are set
        // again on every call, so a reused row never keeps the previous agency's state or
        // handlers.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            vista = inflater.inflate(R.layout.list_item_agencia, null);
        }

        // obtener los datos
        final Agencia dato = datos.get(i);

        // poner el texto
        TextView tvTexto = vista.findViewById(R.id.tv_agencia);
        tvTexto.setTypeface(face);
        tvTexto.setText(dato.getvCod().concat(" - ").concat(dato.getvNom()));

        // poner el checkbox correctamente
        final CheckBox cbSelect = vista.findViewById(R.id.cb_select);
        cbSelect.setChecked(dato.isbSeleccionada());

        // añadir listener al checkbox
        cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // invertir la selección del item en la lista
                boolean isSelected = !dato.isbSeleccionada();
                // A CheckBox toggles its own checked state when clicked, so this listener only
                // flips the model flag to match.
                dato.setbSeleccionada(isSelected);

                ((CierreCargaActivity) activity).seleccionarAgencia(dato);

                seleccionarCheckTodas();
            }
        });

        // Hacer que se seleccione también al hacer click en el relative layout
        View rlItemAgencia = vista.findViewById(R.id.rl_item_agencia);
        rlItemAgencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // invertir la selección del item en la lista
                boolean isSelected = !dato.isbSeleccionada();
                // A tap on the row does not reach the CheckBox, so its state is set by hand here
                // along with the model flag.
                cbSelect.setChecked(isSelected);
                dato.setbSeleccionada(isSelected);

                ((CierreCargaActivity) activity).seleccionarAgencia(dato);

                seleccionarCheckTodas();
            }
        });

        return vista;
    }

    @Override
    public int getCount() {
        return datos.size();
    }

    @Override
    public Object getItem(int i) {
        return datos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return -1;
    }

    /**
     * Each agency is set and reported to the activity one at a time, then a single redraw
     * refreshes all rows. cb_select_all is not updated here.
     */
    public void seleccionarTodas(boolean seleccionado) {
        // seleccionar todas las agencias
        for (int i = 0; i < datos.size(); i++) {
            datos.get(i).setbSeleccionada(seleccionado);
            ((CierreCargaActivity) activity).seleccionarAgencia(datos.get(i));
        }

        notifyDataSetChanged();
    }

    public void seleccionarCheckTodas() {
        // Starts true and stops at the first unselected agency. An empty list therefore leaves
        // select-all checked.
        boolean todas = true;
        for (Agencia a : datos) {
            if (!a.isbSeleccionada()) {
                todas = false;
                break;
            }
        }

        CheckBox cbSelectAll = activity.findViewById(R.id.cb_select_all);
        cbSelectAll.setChecked(todas);
    }

}
