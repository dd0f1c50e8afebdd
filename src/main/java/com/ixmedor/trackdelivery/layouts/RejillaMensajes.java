/*
 * Shows the chat message history as a scrollable list of bubbles read from the local database, and
 * records in SINC_MENSAJES_LEIDOS each received message the first time it is shown unread. Each
 * load, whether from ver or cargarDatos, builds one SQL union, reads the rows into mensajes and
 * then calls crearLayout, which inflates one row per message in list order. The sort column and
 * direction come from the parent grid's state; ordenar, cambiarOrden and filtrar let the parent
 * update that state and then reload. The label constants tie the sort submenu built in
 * cargarOpciones to the column names returned by getCampo.
 */
package com.ixmedor.trackdelivery.layouts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.RepMensajesChat;
import com.ixmedor.trackdelivery.entidades.SincMensajes;
import com.ixmedor.trackdelivery.entidades.SincMensajesLeidos;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RejillaMensajes extends Rejilla
{
	/**
	 * Labels shown in the sort submenu; getCampo matches on these exact strings, so changing one
	 * here changes both places.
	 */
	private static final String FECHA_HORA_ALTA = "Fecha y hora de alta";
	private static final String LEIDO = "Leido";
	private static final String MENSAJE = "Mensaje";

	/**
	 * Rebuilt on every load; the index of each entry equals the position of its row, which
	 * marcarLeido relies on.
	 */
	private List<RepMensajesChat> mensajes;
	
	public RejillaMensajes(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// The container must be attached before ver runs, because ver and crearLayout look up the
		// grid and the empty-result views through findViewById.
		addView(getContenedor());
		// Set before ver because getQuery reads it to build the ORDER BY clause.
		strCampoOrderBy = "D_FEC_HORA_ALTA";
		ver();
		Typeface face = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/saira-extra-light.ttf");
		((TextView)findViewById(R.id.tv_sin_resultado)).setTypeface(face);
		((TextView) findViewById(R.id.tv_sin_resultado)).setText(R.string.no_hay_mensajes);
	}
	
	/**
	 * Crea el layout de la rejilla y muestra los datos en los registros
	 */
	private void crearLayout() 
	{
		llRegistros = new ArrayList<>();

		if (mensajes != null && mensajes.size() > 0) 
		{		
			for (int i = 0; i < mensajes.size(); i++) 
			{
				RepMensajesChat repMensajesChat = mensajes.get(i);
				final String strPosicion = String.valueOf(i);
				// getContext() must be an Activity here, otherwise the cast throws
				// ClassCastException.
				LayoutInflater inf = ((Activity) getContext()).getLayoutInflater();
				View registro = inf.inflate(R.layout.registro_rejilla_mensaje, null);

				// V_SENT "3" is drawn as a received bubble on the left and "2" as a sent bubble on
				// the right; any other value keeps the inflated layout's default gravity,
				// background and message typeface.
				if (repMensajesChat.getvSent().equals("3")) {

					((TextView)registro.findViewById(R.id.tv_reg_mensaje_fecha_hora)).setPadding(60, 20, 0, 0);
					((RelativeLayout)registro.findViewById(R.id.rl_contenedor_mensajes)).setGravity(Gravity.LEFT);
					registro.findViewById(R.id.rl_mensaje).setBackgroundResource(R.drawable.mensaje_recibido);

					if (!repMensajesChat.isbLeido()) 
					{
						((TextView)registro.findViewById(R.id.tv_reg_mensaje)).setTypeface(face, Typeface.BOLD);
						// The row is still drawn bold in this pass; on the next load the exists
						// clause in getQuery reports the message as read.
						marcarLeido(strPosicion);
					} 
					else 
					{
						((TextView) registro.findViewById(R.id.tv_reg_mensaje)).setTypeface(face);
					}

				} else if (repMensajesChat.getvSent().equals("2")) {

					((TextView)registro.findViewById(R.id.tv_reg_mensaje_fecha_hora)).setPadding(35, 20, 0, 0);
					((RelativeLayout)registro.findViewById(R.id.rl_contenedor_mensajes)).setGravity(Gravity.RIGHT);
					registro.findViewById(R.id.rl_mensaje).setBackgroundResource(R.drawable.mensaje_enviado);

					if (!repMensajesChat.isbLeido()) 
					{
						((TextView)registro.findViewById(R.id.tv_reg_mensaje)).setTypeface(face, Typeface.BOLD);
					} 
					else 
					{
						((TextView) registro.findViewById(R.id.tv_reg_mensaje)).setTypeface(face);
					}
				}

				((TextView)registro.findViewById(R.id.tv_reg_mensaje_fecha_hora)).setTypeface(face);
				((TextView) registro.findViewById(R.id.tv_reg_mensaje)).setText(repMensajesChat.getvMensaje());
				((TextView) registro.findViewById(R.id.tv_reg_mensaje_fecha_hora)).setText(repMensajesChat.getdFecHoraAlta());

				getGrid().addView(registro);
				llRegistros.add(registro);
			}

			// Shows the scroll view and hides the empty-result views; the else branch does the
			// reverse when no rows were loaded.
			findViewById(R.id.sv_rejilla).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_sin_resultado).setVisibility(View.GONE);
			findViewById(R.id.tv_sin_resultado).setVisibility(View.GONE);

			// Despues de crear el layout, mueve la rejilla al final
			this.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() 
					{
						@Override
						public void onGlobalLayout() 
						{
							mueveFinalRejilla();
							getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					});
		} 
		else 
		{
			findViewById(R.id.sv_rejilla).setVisibility(View.GONE);
			findViewById(R.id.ll_sin_resultado).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_sin_resultado).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Obtiene la query para mostrar los registros
	 */
	private String getQuery() 
	{
		
		// Three selects are combined: messages read locally or listed in SINC_MENSAJES_LEIDOS are
		// returned with B_LEIDO 1, the rest of REP_MENSAJES_CHAT with 0, and every row of
		// SINC_MENSAJES as a sent message (V_SENT 2) with an empty guid and B_LEIDO 0.
		String query = "Select * from (Select " + RepMensajesChat.U_GUID + ", "
								 + "V_MENSAJE, "
								 + "1 as B_LEIDO, "
								 + "D_FEC_HORA_ALTA, "
								 + "V_SENT"
					 + " from REP_MENSAJES_CHAT R ";
				
		query += "where R.B_LEIDO = 1 ";
		
		query += "or exists (Select " + SincMensajesLeidos.U_GUID + " from SINC_MENSAJES_LEIDOS S "
				 + "where S." + SincMensajesLeidos.U_GUID + " = R." + RepMensajesChat.U_GUID + ") ";
		
		// UNION, not UNION ALL, so rows identical in every column appear once.
		query += "union ";
		
		query += "Select " + RepMensajesChat.U_GUID + ", "
						   + "V_MENSAJE, "
						   + "0 as B_LEIDO, "
						   + "D_FEC_HORA_ALTA, "
						   + "V_SENT"
			   + " from REP_MENSAJES_CHAT R ";
	
		query += "where R.B_LEIDO = 0 ";
		
		query += "and not exists (Select " + SincMensajesLeidos.U_GUID + " from SINC_MENSAJES_LEIDOS S "
				 + "where S." + SincMensajesLeidos.U_GUID + " = R." + RepMensajesChat.U_GUID + ") ";
	
		// The outer Select * wraps the union so that ORDER BY can use the alias D_FEC_HORA_ALTA,
		// which is shared by all three branches.
		query += "union Select '' as " + SincMensajes.U_GUID + ", "
						+ "V_MENSAJE, "
						+ "0 as B_LEIDO, "
						+ "D_FEC as D_FEC_HORA_ALTA , "
						+ "2 as V_SENT"
				+ " from SINC_MENSAJES SM) ";

		// ORDER BY applies to the whole union, so the column must exist under the same alias in
		// all three selects. Month-first dates are reordered as year, month, day and time.
		String strOrden = "D_FEC_HORA_ALTA".equals(strCampoOrderBy)
				? "substr(D_FEC_HORA_ALTA, 7, 4) || substr(D_FEC_HORA_ALTA, 1, 2) || substr(D_FEC_HORA_ALTA, 4, 2) || substr(D_FEC_HORA_ALTA, 11)"
				: strCampoOrderBy;
		// strDireccionOrderBy comes from the parent and is appended without checks, so it must be
		// a valid SQL direction keyword.
		query += "ORDER BY " + strOrden + " " + strDireccionOrderBy;
			
		return query;
	}

	@Override
	public void ver() 
	{
		// Lets the parent reset its own state before the grid is emptied and refilled.
		super.ver();
		
		// Limpia la rejilla
		getGrid().removeAllViews();

		// Obtiene los datos
		mensajes = new ArrayList<>();

		Cursor cursor;
		
		PDACliente.getInstanceDBAdapter(getContext()).open(false);
		// The query text is rebuilt on each call, so it always reflects the current sort field and
		// direction.
		cursor = PDACliente.getInstanceDBAdapter(getContext()).query(getQuery());

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) 
		{
			// Stored dates use the month-first format MM/dd/yyyy HH:mm:ss; they are converted to
			// the day-first format dd/MM/yyyy HH:mm:ss only for display. Sorting has already been
			// done in SQL on the stored form.
			mensajes.add(new RepMensajesChat(
						 	cursor.getString(cursor.getColumnIndex(RepMensajesChat.U_GUID)),
							cursor.getString(cursor.getColumnIndex("V_MENSAJE")),
							Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_LEIDO"))),
							Funciones.dateToString(Funciones.stringToDate(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ALTA")), "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy HH:mm:ss"),
							cursor.getString(cursor.getColumnIndex("V_SENT"))));


			cursor.moveToNext();
		}
		cursor.close();

		// The adapter is closed before crearLayout, because marcarLeido opens it again in write
		// mode for each unread received message.
		PDACliente.getInstanceDBAdapter(getContext()).close();
	
		crearLayout();
	}

	/**
	 * Marca el mensaje como leido insertando un registro en la tabla de 
	 * SincMensajesLeidos
	 * 
	 * @param strPosicion - Posicion del mensaje en el grid
	 */
	private void marcarLeido(String strPosicion) 
	{
		ContentValues contentValues = new ContentValues();

		// Uses the same month-first format as the stored message dates.
		String dFecha = Funciones.dateToString(new Date(System.currentTimeMillis()), "MM/dd/yyyy HH:mm:ss");
		
		// strPosicion is the loop index from crearLayout, parsed back to an int to find the entry
		// in mensajes.
		contentValues.put(SincMensajesLeidos.U_GUID,
				mensajes.get(Integer.parseInt(strPosicion)).getuGuid());
		contentValues.put("D_FEC", dFecha);

		try 
		{
			PDACliente.getInstanceDBAdapter(getContext()).open(true);
			long bOk = PDACliente.getInstanceDBAdapter(getContext()).insert("SINC_MENSAJES_LEIDOS",
					null, contentValues);
			PDACliente.getInstanceDBAdapter(getContext()).close();

			// An insert result of -1 is treated as failure. The message then stays unread and is
			// marked again on the next load.
			if (bOk == -1) 
			{
				LogManager.getInstance().logInfo("No se ha podido marcar el mensaje como leido.");
				FuncionesAndroid.mostrarMensajeError(getInflater(), new Toast(getContext()), "No se ha podido marcar el mensaje como leido");
			}
		} 
		catch (Exception e) 
		{
			LogManager.getInstance().logError("Se ha producido un error al marcar el mensaje como leido.", e);
			FuncionesAndroid.mostrarMensajeError(getInflater(), new Toast(getContext()), "Se ha producido un error al marcar el mensaje como leido");
		}
	}
	
	@Override
	public void filtrar(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) 
	{
		super.filtrar(parent, v, groupPosition, childPosition, id);
		cargarDatos();
	}

	@Override
	public void cargarDatos() 
	{
		// Obtiene los datos
		mensajes = new ArrayList<>();

		Cursor cursor;
		
		PDACliente.getInstanceDBAdapter(getContext()).open(false);
		cursor = PDACliente.getInstanceDBAdapter(getContext()).query(getQuery());

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) 
		{
			mensajes.add(new RepMensajesChat(
					cursor.getString(cursor.getColumnIndex(RepMensajesChat.U_GUID)),
					cursor.getString(cursor.getColumnIndex("V_MENSAJE")),
					Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_LEIDO"))),
					Funciones.dateToString(Funciones.stringToDate(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ALTA")), "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy HH:mm:ss"),
					cursor.getString(cursor.getColumnIndex("V_SENT"))));
			cursor.moveToNext();
		}
		cursor.close();

		PDACliente.getInstanceDBAdapter(getContext()).close();

		crearLayout();
	}

	@Override
	public void ordenar(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) 
	{
		super.ordenar(parent, v, groupPosition, childPosition, id);
		cargarDatos();
		
	}
	
	@Override
	public void cambiarOrden() 
	{
		super.cambiarOrden();
		cargarDatos();
	}

	@Override
	public void cargarOpciones() 
	{
		super.cargarOpciones();
		
		// Adds one group to submenus with three entries, at indexes 0 to 2, for date, read state
		// and message text.
		submenus.add(new ArrayList<ArrayList<String>>());
		submenus.get(0).add(new ArrayList<String>());
		submenus.get(0).get(0).add(FECHA_HORA_ALTA);							// Submenu fecha/hora de alta de mensaje
		submenus.get(0).add(new ArrayList<String>());					
		submenus.get(0).get(1).add(LEIDO);									// Submenu leido
		submenus.get(0).add(new ArrayList<String>());
		submenus.get(0).get(2).add(MENSAJE);									// Submenu mensaje

	}

	@Override
	public String getCampo(String strValor) 
	{
		// Maps a submenu label to its SQL column name. Any other label returns an empty string,
		// which getQuery would then place directly after ORDER BY.
		if (strValor.equals(FECHA_HORA_ALTA))
		{
			return "D_FEC_HORA_ALTA";
		}
		if (strValor.equals(LEIDO))
		{
			return "B_LEIDO";
		}
		if (strValor.equals(MENSAJE))
		{
			return "V_MENSAJE";
		}
		else
		{
			return "";
		}
	}
}
