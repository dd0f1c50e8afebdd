/*
 * Shows the destinations of one pickup passed in the launching intent. onCreate reads the
 * parcelable pickup and sets the title from its code. getDestinos then loads that pickup's rows
 * from the local REC_DESTINOS table, and the resulting list feeds a RecDestinosAdapter on the list
 * view. A local broadcast receiver is built in onCreate and unregistered in onPause; its onReceive
 * only writes log lines.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.adapters.RecDestinosAdapter;
import com.ixmedor.trackdelivery.entidades.RecDestinos;
import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.ArrayList;

public class RecDestinosListActivity extends DinaActivity
{

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Pickup read from the "recogida" extra in onCreate; getDestinos reads its code, so it must be
     * assigned before the list is built.
     */
    private Recogidas recogida;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LogManager.getInstance().logInfo("Abriendo la actividad de destinos...");

        setContentView(R.layout.activity_destinos);

        // The caller must put a parcelable under "recogida". Without extras, getExtras() returns
        // null and this line throws; without the key, the title line below fails.
        this.recogida = this.getIntent().getExtras().getParcelable("recogida");
        setTitle("Destino de " + recogida.getvCod());

        ArrayList<RecDestinos> recDestinosList = getDestinos();
        RecDestinosAdapter destinosAdapter = new RecDestinosAdapter(this, recDestinosList);

        ListView lv_recogidas = findViewById(R.id.lv_destinos);
        lv_recogidas.setAdapter(destinosAdapter);

        //Broadcast
        mRegistrationBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");


            }
        };


        LogManager.getInstance().logInfo("Hecho, abierta la actividad de destinos.");
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Opens the shared DB adapter and reads name and town of every destination whose V_COD_REC
     * equals the pickup code, in I_ID order. It closes the cursor and the database before
     * returning the list.
     */
    private ArrayList<RecDestinos> getDestinos()
    {

        ArrayList<RecDestinos> destinosList = new ArrayList<>();

        DBAdapter ddbb = PDACliente.getInstanceDBAdapter(this);
        ddbb.open(false);

        // Se escapan las comillas simples del código para no romper la consulta
        String codRecogida = String.valueOf(recogida.getvCod()).replace("'", "''");
        Cursor destCursor = ddbb.query("select V_NOM, V_POB from REC_DESTINOS where V_COD_REC = '" + codRecogida + "' " +
                "order by I_ID");

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list reaches the adapter.
        destCursor.moveToFirst();
        while (!destCursor.isAfterLast())
        {
            RecDestinos des = new RecDestinos();
            des.setvNom(destCursor.getString(destCursor.getColumnIndex("V_NOM")));
            des.setvPob(destCursor.getString(destCursor.getColumnIndex("V_POB")));
            destinosList.add(des);

            destCursor.moveToNext();
        }

        destCursor.close();
        ddbb.close();

        return destinosList;
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }
}
