/*
 * Base grid view that shows rows in a scrollable body and can open a filter panel and an ordering
 * panel above them. Both panels are built on demand as an ExpandableListView that gets its groups
 * from cargarOpciones through FiltrosAdapter. Picking a filter option turns the text in et_filtro
 * into strWhere and reloads through cargarDatos on each edit. Picking an ordering option sets
 * strCampoOrderBy, and the arrow icon flips strDireccionOrderBy. The initial order comes from the
 * host activity's intent extras. The panel-visible flags are shared with MenuColorFix, which
 * highlights matching context menu entries.
 */
package com.ixmedor.trackdelivery.layouts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.adapters.FiltrosAdapter;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.GestureListener;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.ArrayList;
import java.util.List;

public class Rejilla extends LinearLayout {

    /*
    Claves de los extras del intent con el orden de la rejilla
     */
    public static final String EXISTE_ORDER_BY_REJILLA = "existe_order_by";
    /**
     * Extra keys read by the constructors; the first constructor ignores EXISTE_ORDER_BY_REJILLA
     * and derives the flag from the field name instead.
     */
    public static final String ORDER_BY_REJILLA = "order_by";
    public static final String DIRECCION_ORDER_BY_REJILLA = "direccion_order_by";
    private static final String ORDER_BY_ASC = "ASC";
    private static final String ORDER_BY_DESC = "DESC";
    /**
     * Row height in pixels used to size an expanded option list, for example 5 options give (5 +
     * 1) * 80 = 480.
     */
    public static final int sizeRow = 80;
    private final Context context;
    private MenuItem itemSeleccionado;
    /**
     * Constructor parameter types that MenuColorFix looks up by reflection to build menu item
     * views.
     */
    static final Class<?>[] constructorSignature = new Class[] {
            Context.class, AttributeSet.class
    };

    /*
    Filtros
     */
    protected Configuracion cfg;
    /**
     * Field initializers run after the LinearLayout super constructor, so getContext() is already
     * available here.
     */
    protected Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/saira-extra-light.ttf");
    protected ArrayList<String> menus;
    /**
     * One entry per group in menus; each group holds option lists whose first string is the field
     * label that filtrar and ordenar read.
     */
    protected ArrayList<ArrayList<ArrayList<String>>> submenus;
    protected String strWhere;
    protected String strCampoFiltrado;
    protected String strCampoOrderBy;
    /**
     * DESC by default, but the intent constructor overwrites it with the extra, which getString
     * returns as null when the extra is missing.
     */
    protected String strDireccionOrderBy = ORDER_BY_DESC;
    /**
     * When true, ver opens the ordering panel straight away.
     */
    protected boolean boHayOrdenEstablecido;

    /*
    Preferencias de filtrado previo
     */
    protected boolean boHayPreferenciasFiltrado; //Filtro grabado en preferencias
    /**
     * Field and value restored into the filter panel; cargaPreferenciasFiltrado and
     * guardarPrefFiltrado fill them.
     */
    protected String prefFiltradoCampo;
    protected String prefFiltradoValor;

    /*
    Capas
     */
    protected LinearLayout llCapaFiltros;
    protected LinearLayout llCapaOrdenacion;
    protected LinearLayout llCapaDatos;

    protected EditText et_filtro;

    protected String labelMenu="Filtrar por";

    /**
     * Takes the order from the activity's intent only when extras exist. The order counts as set
     * once the field name is non-empty. Also stores the activity title so filtrar and ordenar can
     * restore it.
     */
    public Rejilla(Context context, Activity actividad) {
        super(context);
        this.context=context;
        itemSeleccionado = null;

        strCampoFiltrado="";
        strCampoOrderBy="";
        boHayOrdenEstablecido=false;
        if (actividad.getIntent() != null && actividad.getIntent().getExtras()!=null) {

            strCampoOrderBy = actividad.getIntent().getExtras().getString(ORDER_BY_REJILLA);
            strDireccionOrderBy = actividad.getIntent().getExtras().getString(DIRECCION_ORDER_BY_REJILLA);
            if (strCampoOrderBy!=null && !strCampoOrderBy.equals("")) boHayOrdenEstablecido=true;

        }

        cfg=new Configuracion(context);

        tituloVentana=actividad.getTitle().toString();
    }

    /**
     * Layout-inflation constructor. Here the order flag comes from the boolean extra, and
     * tituloVentana stays null until setTituloVentana is called.
     */
    public Rejilla(Context context, AttributeSet attrs) {
        super(context, attrs);
        strDireccionOrderBy=ORDER_BY_ASC;
        this.context=context;
        itemSeleccionado = null;

        strCampoFiltrado="";
        strCampoOrderBy="";
        boHayOrdenEstablecido=false;
        try {
            // If the context is not an Activity or has no extras, this line throws and every
            // default above stays: ASC, an empty field and no order.
            strCampoOrderBy = ((Activity) context).getIntent().getExtras().getString(ORDER_BY_REJILLA);
            strDireccionOrderBy = ((Activity) context).getIntent().getExtras().getString(DIRECCION_ORDER_BY_REJILLA);
            boHayOrdenEstablecido = ((Activity) context).getIntent().getExtras().getBoolean(EXISTE_ORDER_BY_REJILLA);

        }catch (Exception e){
            LogManager.getInstance().logError("No hay order by definido.");
        }
        cfg=new Configuracion(context);

    }

    public LayoutInflater getInflater(){
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Context getApplicationContext(){
        return context.getApplicationContext();
    }

    public RelativeLayout getContenedor(){
            return (RelativeLayout ) getInflater().inflate(R.layout.rejilla,null);
    }

    public LinearLayout getGrid(){
        return findViewById(R.id.ll_rejilla_body);
    }

    /**
     * Seteamos lo que estaba seleccionado anteriormente antes de cada ventana.
     */
    public void verSeleccionadoAntes(){
        LayoutInflater inflater = getInflater();
        // LayoutInflater accepts a factory only once, so one is installed only while none is set
        // and after a context item has been chosen.
        if (inflater.getFactory() == null) {
            if(getItemSeleccionado()!=null) {
                inflater.setFactory(new MenuColorFix());
            }
        }
    }

    /**
     * Muestra las capas de filtros y de orden que estén establecidas
     */
    public void ver(){
        //Por defecto
        boVisualizandoFiltros =false;
        boVisualizandoOrden=false;

        //Mostramos los filtros deseados
        if (boHayPreferenciasFiltrado) verCapaFiltros();
        // ver reopens panels directly rather than toggling, so it assumes no panel is currently
        // attached.
        if (boHayOrdenEstablecido) muestraOrderBy();
    }

    /**
     * Borra el filtro
     */
    public void verTodos(){
        // Only the panel references are dropped; the views stay in the grid, so the next
        // verCapaFiltros or verCapaOrdenacion call builds a new panel instead of closing the old
        // one.
        boFiltrado=false;
        strWhere="";
        llCapaFiltros=null;
        llCapaOrdenacion=null;
        boVisualizandoFiltros =false;
        boVisualizandoOrden=false;
        boHayPreferenciasFiltrado=false;
    }


    /**
     * Returning false lets the normal menu handling go on; the item is only remembered for
     * MenuColorFix.
     */
    public boolean onContextItemSelected(MenuItem item) {
        itemSeleccionado=item;
        return false;
    }

    public MenuItem getItemSeleccionado(){
        return this.itemSeleccionado;
    }

    /**
     * Inflater factory that builds menu item rows itself so it can recolor the row matching the
     * selected item or an open panel.
     */
    class MenuColorFix implements LayoutInflater.Factory
    {
        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs)
        {
            // Any other view name returns null, which leaves creation to the inflater's default
            // path.
            if(name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView"))
            {
                try
                {
                    final ViewGroup view = (ViewGroup) context.getClassLoader().loadClass(name)
                            .asSubclass(ViewGroup.class).getConstructor(constructorSignature)
                            .newInstance(context, attrs);
                    // Posted so that it runs after the inflater has added the row's children,
                    // which getAllChildren then walks.
                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                List<View> childrenList = getAllChildren(view);
                                for (int c=0; c<childrenList.size();c++)
                                {
                                    View v = childrenList.get(c);
                                    if(v instanceof TextView)
                                    {
                                        // A row is highlighted when its text matches the last
                                        // selected item, other than the Filtrar and Ordenar
                                        // entries. Those two are highlighted only while their own
                                        // panel is visible.
                                        if((getItemSeleccionado().toString().equals(((TextView) v).getText().toString())
                                                && !((TextView) v).getText().toString().equals("Filtrar")&& !((TextView) v).getText().toString().equals("Ordenar"))
                                                || (boVisualizandoFiltros && ((TextView) v).getText().toString().equals("Filtrar"))
                                                || (boVisualizandoOrden && ((TextView) v).getText().toString().equals("Ordenar")))
                                        {
                                            view.setBackgroundColor(getResources().getColor(R.color.amarillo_transparente));
                                            ((TextView) v).setTextColor(Color.WHITE);
                                        }
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                                Log.i("A", "Caught Exception!", e);
                            }
                        }
                    });
                    return view;
                }
                catch(Exception e)
                {
                    Log.i("B", "Caught Exception!", e);
                }
            }
            // Also reached after a reflection failure, so the default inflation builds that row
            // without highlighting.
            return null;
        }
    }

    /**
     * Muestra u oculta la capa de ordenación
     */
    public void verCapaOrdenacion(){

        // Set before muestraOrderBy because cargarOpciones uses labelMenu as the only group
        // header.
        labelMenu="Ordenar por";

        if (llCapaOrdenacion !=null) {
            getGrid().removeView(llCapaOrdenacion);
            llCapaOrdenacion =null;
            boVisualizandoOrden=false;
        }
        else muestraOrderBy();

    }

    /**
     * Método factoría donde configuramos los elementos comunes de la capa de ordenación
     */
    private void muestraOrderBy(){

        // Builds a horizontal panel, direction icon first and then the field list, and inserts it
        // at index 0 so it sits above the rows.
        boVisualizandoOrden=true;
        llCapaOrdenacion = new LinearLayout(getContext());
        LayoutParams lp_ll_capa_filtrado= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llCapaOrdenacion.setLayoutParams(lp_ll_capa_filtrado); //Filtros
        llCapaOrdenacion.setOrientation(   LinearLayout.HORIZONTAL);
        llCapaOrdenacion.setBackgroundResource(R.drawable.border_bottom_gris); //Borde superior del filtrado

        //Campos
        final LinearLayout llCampos = new LinearLayout(getContext());
        LayoutParams lp_ll_campos= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llCampos.setLayoutParams(lp_ll_campos); //Filtros
        llCampos.setBackgroundColor(getResources().getColor(R.color.transparent)); //Fondo de los filtros

        final ExpandableListView expListView = new ExpandableListView(getContext());
        expListView.setLayoutParams(lp_ll_capa_filtrado); //Filtros

        cargarOpciones();

        // Setting adpater to expandablelistview
        expListView.setAdapter(new FiltrosAdapter(getContext(), menus, submenus));


        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            public void onGroupCollapse(int groupPosition) {
                //Restauramos la altura de los campos
                llCampos.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        });
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                // Always sized from the first group's options plus one extra row.
                int alturaLL = (submenus.get(0).size() + 1) * sizeRow;
                llCampos.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, alturaLL));
            }
        });
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                ordenar(parent,v,groupPosition,childPosition,id);

                // Returning true marks the click as handled by ordenar.
                return true;
            }
        });

        llCampos.addView(expListView);

        imagenOrdenar = new ImageView(context);
        // Icon size and margins are in pixels.
        LayoutParams lp = new LayoutParams(64, 64);
        lp.setMargins(4,4,4,4);
        lp.gravity=Gravity.CENTER_VERTICAL;
        imagenOrdenar.setLayoutParams(lp);
        // The icon starts matching the stored direction; cambiarOrden changes it.
        Drawable dr=getResources().getDrawable(ORDER_BY_DESC.equals(strDireccionOrderBy) ? R.drawable.ic_orden_desc : R.drawable.ic_orden_asc);
        dr.setTint(getResources().getColor(R.color.primary));
        imagenOrdenar.setImageDrawable(dr);

        imagenOrdenar.setOnTouchListener(creaTouchListenerOrdenacion());
        llCapaOrdenacion.addView(imagenOrdenar);

        llCapaOrdenacion.addView(llCampos);

        getGrid().addView(llCapaOrdenacion, 0);

    }

    /**
     * Wraps the icon's touches in a GestureDetector; the tap listener is set again on every touch
     * event.
     */
    private OnTouchListener creaTouchListenerOrdenacion(){

        final GestureDetector gestureDetector = new GestureDetector(getContext(),new GestureListener());

        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Single-tap-confirmed fires only when no second tap follows, and onDoubleTap
                // fires for a double tap. Each gesture therefore flips the order exactly once.
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        Vibrate.execute();
                        cambiarOrden();
                        return false;
                    }

                    public boolean onDoubleTap(MotionEvent e) {
                        Vibrate.execute();
                        cambiarOrden();
                        return false;
                    }

                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });
                return gestureDetector.onTouchEvent(event);

            }
        };
    }

    private boolean boVisualizandoFiltros;
    private boolean boVisualizandoOrden;
    protected boolean boFiltrado;

    /**
     * Categorías de los filtros.
     */
    public  void cargarOpciones(){
        // Rebuilt on every call, giving one group named labelMenu and no options in this class.
        menus = new ArrayList<String>();
        submenus = new ArrayList<ArrayList<ArrayList<String>>>();

        // Añadimos categorías
        menus.add(labelMenu);
    }

    public String getOrderBy(){
        return strCampoOrderBy;
    }

    public String getDireccionOrderBy(){
        return strDireccionOrderBy;
    }

    public boolean isBoVisualizandoOrden(){
        return boVisualizandoOrden;
    }

    public void setBoVisualizandoOrden(boolean flag){
        boVisualizandoOrden=flag;
    }

    /**
     * Row views added to the grid; removeViews takes them out, so it must be set before any
     * filter, order or removeViews call.
     */
    protected List<View> llRegistros;
    private ImageView imagenOrdenar;
    private String tituloVentana;

    /**
     * Called from the filter panel's child click, which is the only place et_filtro is created, so
     * et_filtro is non-null here.
     */
    public void filtrar(ExpandableListView expListView, View v, int groupPosition, int childPosition, long id){
        Vibrate.execute();
        expListView.collapseGroup(groupPosition);   //Cerramos el desplegable

        //Eliminamos registros anteriores
        expListView.getAdapter();
        // Clears the current rows before the new criteria apply.
        this.removeViews();

        //Obtenemos la opción elegida (su primer elemento es el nombre del campo)
        ExpandableListAdapter adapter = expListView.getExpandableListAdapter();
        final ArrayList<String> child = (ArrayList<String>) adapter.getChild(groupPosition,childPosition);

        //Guardamos el menú donde está la opción “Filtrado por”
        View groupView = adapter.getGroupView(groupPosition, true, null, expListView);

        //Guardamos el campo por el que se filtra
        strCampoFiltrado=child.get(0);
        // On each edit this rebuilds strWhere from the current text, reloads through cargarDatos
        // and puts the filter into the activity title.
        et_filtro.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Doubling single quotes keeps the typed text inside the quoted literal. For
                    // example, if getCampo gives c and the text is O'Neil, strWhere becomes " and
                    // c like '%O''Neil%'".
                    boFiltrado=true;
                    Rejilla.this.removeViews();
                    //Montamos la WHERE con el contenido del campo filtrado
                    strWhere = " and " + getCampo(strCampoFiltrado) + " like '%" + et_filtro.getText().toString().replace("'", "''") + "%'";

                    //Cargamos los datos
                    cargarDatos();

                    if (!s.toString().equals("")) {
                        ((Activity) getContext()).setTitle("F: " + strCampoFiltrado + "," + s);
                    }
                    else{
                        ((Activity)getContext()).setTitle(tituloVentana);
                    }
                }
        });

        //Montamos la WHERE con el contenido del campo filtrado
        strWhere = " and " + getCampo(child.get(0)) + " like '%" + et_filtro.getText().toString().replace("'", "''") + "%'";

        //Mostramos el campo elegido en la cabecera del grupo
        ((FiltrosAdapter)adapter).setGroupView(groupPosition, groupView, child.get(0));

        // The WHERE above is only built here; rows reload through the watcher on the next edit.
        // The title shows "F: field,text", or the stored title when the text is empty.
        if(!et_filtro.getText().toString().equals("")) {
            ((Activity)getContext()).setTitle("F: "+strCampoFiltrado+","+et_filtro.getText().toString());
        }
        else{
            ((Activity)getContext()).setTitle(tituloVentana);
        }
    }

    /**
     * Stores the mapped column in strCampoOrderBy and shows the chosen label in the group header
     * and title. Rows are removed but not reloaded here.
     */
    public void ordenar(ExpandableListView expListView, View v, int groupPosition, int childPosition, long id){
        Vibrate.execute();
        expListView.collapseGroup(groupPosition);   //Cerramos el desplegable

        //Eliminamos registros anteriores
        expListView.getAdapter();
        this.removeViews();

        //Obtenemos la opción elegida (su primer elemento es el nombre del campo)
        ExpandableListAdapter adapter = expListView.getExpandableListAdapter();
        final ArrayList<String> child = (ArrayList<String>) adapter.getChild(groupPosition,childPosition);

        //Guardamos el menú donde está la opción “Ordenar por”
        View groupView = adapter.getGroupView(groupPosition, true, null, expListView);

        //Guardamos el campo por el que se ordena
        strCampoOrderBy=getCampo(child.get(0));

        //Mostramos el campo elegido en la cabecera del grupo
        ((FiltrosAdapter)adapter).setGroupView(groupPosition, groupView, child.get(0));

        // A non-empty column puts "O: label" in the title, and otherwise the stored window title
        // comes back.
        if(!strCampoOrderBy.equals("")) {
            ((Activity)getContext()).setTitle("O: "+child.get(0));
        }
        else{
            ((Activity)getContext()).setTitle(tituloVentana);
        }
    }

    /**
     * Does nothing here; the filter watcher calls it after each edit to load rows using strWhere.
     */
    public void cargarDatos(){

    }

    /**
     * Returns null here; filtrar and ordenar put its result into strWhere and strCampoOrderBy as
     * the column text.
     */
    public String getCampo(String s){
        return null;
    }

    public String getLabel(String s){
        return null;
    }

    /**
     * Removes the rows, then flips between ASC and DESC and swaps the icon to match. Any value
     * other than ASC becomes ASC.
     */
    public void cambiarOrden(){

        this.removeViews();

        if(strDireccionOrderBy.equals(ORDER_BY_ASC)) {
            strDireccionOrderBy = ORDER_BY_DESC;
            Drawable dr=getResources().getDrawable(R.drawable.ic_orden_desc);
            dr.setTint(getResources().getColor(R.color.primary));
            imagenOrdenar.setImageDrawable(dr);
        }else {
            strDireccionOrderBy = ORDER_BY_ASC;
            Drawable dr=getResources().getDrawable(R.drawable.ic_orden_asc);
            dr.setTint(getResources().getColor(R.color.primary));
            imagenOrdenar.setImageDrawable(dr);
        }

    }

    public void mueveFinalRejilla(){
        // ScrollView clamps the target to its maximum scroll, so scrolling to the content height
        // lands at the bottom.
        final ScrollView sv=findViewById(R.id.sv_rejilla);
        // The content height is used as the scroll target.
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
    }

    public  void removeViews(){

        // Removes only views listed in llRegistros; other grid children such as the panels stay.
        for (int i=0;i<llRegistros.size();i++) {
            getGrid().removeView(llRegistros.get(i));
        }

    }


    /**
     * Depth-first walk that returns only leaf views; nested ViewGroups are searched but not
     * included themselves.
     */
    public List<View> getAllChildren(ViewGroup v)
    {
        ArrayList<View> viewArrayList = new ArrayList<View>();
        int childcount = v.getChildCount();
        for(int i = 0 ; i < childcount; i ++)
        {
            View child = v.getChildAt(i);
            if(child instanceof ViewGroup)
            {
                List<View> descendants = getAllChildren((ViewGroup)child);
                viewArrayList.addAll(descendants);
            }
            else
            {
                viewArrayList.add(child);
            }
        }
        return  viewArrayList;
    }

    public void guardarPrefFiltrado(){
        // A blank or missing filter leaves the previous saved value untouched; the field name is
        // not saved here.
        if (et_filtro!=null && !et_filtro.getText().toString().trim().equals("")){
            prefFiltradoValor=et_filtro.getText().toString().trim();
        }
    }

    public void verCapaFiltros(){
        labelMenu="Filtrar por";
        // Toggles the panel: an existing panel is removed and its flag cleared, and otherwise a
        // new one is built.
        if (llCapaFiltros !=null) {
            getGrid().removeView(llCapaFiltros);
            llCapaFiltros =null;
            boVisualizandoFiltros=false;
        }
        else {
            boVisualizandoFiltros=true;
            llCapaFiltros = new LinearLayout(getContext());
            LayoutParams lp_ll_capa_filtrado= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llCapaFiltros.setLayoutParams(lp_ll_capa_filtrado); //Filtros
            llCapaFiltros.setOrientation(   LinearLayout.VERTICAL);
            llCapaFiltros.setBackgroundResource(R.drawable.border_bottom_gris); //Borde superior del filtrado

            //Campos
            final LinearLayout llCampos = new LinearLayout(getContext());
            LayoutParams lp_ll_campos= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llCampos.setLayoutParams(lp_ll_campos); //Filtros
            llCampos.setBackgroundColor(getResources().getColor(R.color.transparent)); //Fondo de los filtros

            final ExpandableListView expListView = new ExpandableListView(getContext());
            expListView.setLayoutParams(lp_ll_capa_filtrado); //Filtros

            // labelMenu was reset to "Filtrar por" just above, so that becomes the group header.
            cargarOpciones();

            // Setting adpater to expandablelistview
            expListView.setAdapter(new FiltrosAdapter(getContext(), menus, submenus));


            expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                public void onGroupCollapse(int groupPosition) {
                    //Restauramos la altura de los campos
                    llCampos.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            });
            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                public void onGroupExpand(int groupPosition) {
                    int alturaLL = (submenus.get(0).size() + 1) * sizeRow;
                    llCampos.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, alturaLL));
                }
            });
            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    // Marks the grid as filtered before filtrar builds the WHERE.
                    boFiltrado=true;
                    filtrar(parent,v,groupPosition,childPosition,id);
                    return true;
                }
            });

            llCampos.addView(expListView);

            llCapaFiltros.addView(llCampos);

            LinearLayout ll_etFiltrado = new LinearLayout(getContext());
            ll_etFiltrado.setLayoutParams(lp_ll_capa_filtrado);
            Typeface face= Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/saira-extra-light.ttf");
            // Replaced each time the panel is built and prefilled with the saved value, so a
            // reopened panel starts from the saved text.
            et_filtro = new EditText(getContext());
            et_filtro.setText(prefFiltradoValor);
            et_filtro.setLayoutParams(lp_ll_capa_filtrado);
            et_filtro.setTypeface(face);
            et_filtro.setTextSize(16);
            ll_etFiltrado.addView(et_filtro);
            llCapaFiltros.addView(ll_etFiltrado);

            // Index 0 keeps the filter panel above the rows and above any ordering panel added
            // earlier.
            getGrid().addView(llCapaFiltros,0);
        }
    }

    public String getTituloVentana(){
        return tituloVentana;
    }

    public void setTituloVentana(String s){
        tituloVentana=s;
    }
    /**
     * Clears the saved filter and its flag, so ver no longer opens the filter panel.
     */
    public void borrarPrefFiltrado(){
        boHayPreferenciasFiltrado =false;
        prefFiltradoValor="";
        prefFiltradoCampo="";
    }

    public void cargaPreferenciasFiltrado(){
        // Only a non-blank saved field enables the filter panel and makes it the current filter
        // field.
        if (prefFiltradoCampo!=null && !prefFiltradoCampo.trim().equals("")){
            boHayPreferenciasFiltrado=true;
            strCampoFiltrado=prefFiltradoCampo;
            labelMenu =prefFiltradoCampo;
        }
    }

    /**
     * Returns a string resource id, not text.
     */
    public int getTituloMenu(){
        return R.string.seleccionar_opcion;
    }

}
