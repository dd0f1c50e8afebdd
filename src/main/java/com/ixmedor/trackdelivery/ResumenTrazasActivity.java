/*
 * Shows two lists from the starting intent, errors and missing items, in a floating-header
 * expandable list. ResumenTrazasAdapter builds the groups, and WrapperExpandableListAdapter wraps
 * it for that list view. Every group starts expanded. A broadcast receiver that only logs is
 * created and unregistered in onPause.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.adapters.ResumenTrazasAdapter;
import com.ixmedor.trackdelivery.floatingExpandableListView.FloatingGroupExpandableListView;
import com.ixmedor.trackdelivery.floatingExpandableListView.WrapperExpandableListAdapter;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.ArrayList;

public class ResumenTrazasActivity extends DinaActivity {
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resumen_trazas_activity);
		FloatingGroupExpandableListView exp = findViewById(R.id.resumen_trazas_activity_list);
		exp.setChildDivider(new ColorDrawable(getResources().getColor(R.color.gris)));

		// The starting intent must carry extras, since getExtras() returns null otherwise. Both
		// lists are read as Parcelable lists under these keys.
		ArrayList errores = getIntent().getExtras().getParcelableArrayList("lista_errores");
		ArrayList faltas = getIntent().getExtras().getParcelableArrayList("lista_faltas");

		ResumenTrazasAdapter adaptador = new ResumenTrazasAdapter(this, errores, faltas);
		WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adaptador);
		exp.setAdapter(wrapperAdapter);
        // Expands each group reported by the wrapper, so all content shows without a tap.
        for(int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
			exp.expandGroup(i);
        }

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
				LogManager.getInstance().logInfo("intent.getAction()");

            }
        };
		
		// The floating header scroll callback does nothing.
		exp.setOnScrollFloatingGroupListener(new FloatingGroupExpandableListView.OnScrollFloatingGroupListener() {
			
			@Override
			public void onScrollFloatingGroupListener(View floatingHeaderView, int scrollY) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
