package com.ixmedor.trackdelivery.floatingExpandableListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView que mantiene dibujada arriba la cabecera del grupo abierto cuyos hijos se
 * están desplazando. Cuando llega la cabecera del grupo siguiente, empuja a la flotante hacia
 * arriba. La cabecera flotante solo se dibuja: los toques pasan a la fila que hay debajo.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    /**
     * Se avisa en cada desplazamiento mientras hay cabecera flotante. scrollY son los píxeles que
     * el grupo siguiente la ha empujado hacia arriba (0 si está entera).
     */
    public interface OnScrollFloatingGroupListener {
        void onScrollFloatingGroupListener(View floatingGroupView, int scrollY);
    }

    private OnScrollListener mOnScrollListener;
    private OnScrollFloatingGroupListener mOnScrollFloatingGroupListener;

    private View mGrupoFlotante;
    private boolean mGrupoFlotanteVisible;
    private int mDesplazamiento;

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null)
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null)
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                actualizarGrupoFlotante();
            }
        });
    }

    /**
     * La lista usa su propio OnScrollListener; el que se dé aquí recibe los mismos avisos.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
        mOnScrollFloatingGroupListener = listener;
    }

    /**
     * Decide qué cabecera flota y cuánto la empuja el grupo siguiente. ListView llama a onScroll
     * también tras cada layout, así que abrir o cerrar grupos lo actualiza.
     */
    private void actualizarGrupoFlotante() {
        ExpandableListAdapter adaptador = getExpandableListAdapter();
        boolean visible = false;
        int desplazamiento = 0;

        if (adaptador != null && getChildCount() > 0) {
            int primera = getFirstVisiblePosition();
            long posicion = getExpandableListPosition(primera);
            int grupo = getPackedPositionGroup(posicion);
            boolean cabeceraEntera = getPackedPositionType(posicion) == PACKED_POSITION_TYPE_GROUP
                    && getChildAt(0).getTop() >= getPaddingTop();

            // Flota si el grupo está abierto y su cabecera real no se ve entera arriba
            if (grupo >= 0 && isGroupExpanded(grupo) && !cabeceraEntera) {
                mGrupoFlotante = adaptador.getGroupView(grupo, true, mGrupoFlotante, this);
                medir(mGrupoFlotante);

                if (grupo + 1 < adaptador.getGroupCount()) {
                    int indice = getFlatListPosition(getPackedPositionForGroup(grupo + 1)) - primera;
                    if (indice >= 0 && indice < getChildCount()) {
                        int limite = getPaddingTop() + mGrupoFlotante.getMeasuredHeight();
                        int top = getChildAt(indice).getTop();
                        if (top < limite)
                            desplazamiento = top - limite;
                    }
                }
                visible = true;
            }
        }

        mGrupoFlotanteVisible = visible;
        mDesplazamiento = desplazamiento;
        if (visible && mOnScrollFloatingGroupListener != null)
            mOnScrollFloatingGroupListener.onScrollFloatingGroupListener(mGrupoFlotante, -desplazamiento);
        invalidate();
    }

    private void medir(View vista) {
        ViewGroup.LayoutParams lp = vista.getLayoutParams();
        int anchoSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int altoSpec = (lp != null && lp.height > 0)
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        vista.measure(anchoSpec, altoSpec);
        vista.layout(0, 0, vista.getMeasuredWidth(), vista.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (mGrupoFlotanteVisible && mGrupoFlotante != null) {
            canvas.save();
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.translate(getPaddingLeft(), getPaddingTop() + mDesplazamiento);
            mGrupoFlotante.draw(canvas);
            canvas.restore();
        }
    }
}
