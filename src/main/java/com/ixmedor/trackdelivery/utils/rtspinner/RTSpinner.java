package com.ixmedor.trackdelivery.utils.rtspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Desplegable hecho con un TextView: muestra el elemento elegido (su toString()) y, al tocarlo,
 * abre debajo la lista de elementos. Elegir uno avisa al OnItemSelectedListener con su posición
 * en la lista dada; attachDataSource y setSelectedIndex no avisan.
 */
public class RTSpinner extends TextView {

    private final ListPopupWindow mPopup;
    private List<?> mDatos = new ArrayList<>();
    private int mSelectedIndex;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    public RTSpinner(Context context) {
        this(context, null);
    }

    public RTSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopup.dismiss();
                setSelectedIndex(position);
                if (mOnItemSelectedListener != null)
                    mOnItemSelectedListener.onItemSelected(parent, view, position, id);
            }
        });

        // Flecha a la derecha, salvo que el layout ya ponga un icono ahí
        if (getCompoundDrawables()[2] == null)
            setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    /**
     * Carga los elementos. Se conserva el índice elegido antes (también el de un
     * setSelectedIndex previo) si cabe en la lista nueva; si no, se elige el primero.
     */
    public <T> void attachDataSource(List<T> datos) {
        mDatos = datos;
        mPopup.setAdapter(new ArrayAdapter<T>(getContext(), android.R.layout.simple_list_item_1, datos));
        if (mSelectedIndex < 0 || mSelectedIndex >= datos.size())
            mSelectedIndex = 0;
        mostrarSeleccion();
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setSelectedIndex(int position) {
        mSelectedIndex = position;
        mostrarSeleccion();
    }

    public void showDropDown() {
        if (mDatos.isEmpty())
            return;
        mPopup.show();
        mPopup.setSelection(mSelectedIndex);
    }

    private void mostrarSeleccion() {
        if (mSelectedIndex >= 0 && mSelectedIndex < mDatos.size())
            setText(String.valueOf(mDatos.get(mSelectedIndex)));
        else
            setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        // Sin la vista de anclaje la lista no puede seguir abierta
        mPopup.dismiss();
        super.onDetachedFromWindow();
    }
}
