package com.zalrilio.compartemesaave.vista.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.blablacar.InitConnectionBlablacar;
import com.zalrilio.compartemesaave.apis.travel.blablacar.UtilsBlablacar;
import com.zalrilio.compartemesaave.apis.travel.trenhub.InitConnectionTrenhub;
import com.zalrilio.compartemesaave.base.BaseActivity;
import com.zalrilio.compartemesaave.controlador.AppManager;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.server.app.InitEstadoLocal;

/**
 * Launch screen. With a connection it starts the remote initialisations and waits for
 * InitEstadoLocal before opening MainActivity. Without one it opens MainActivity at once.
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Avisa del fin de las operaciones de inicializacion
	 */
	public interface OnInitListener {
		public void onFinish(Boolean finish);
	}

	private AppManager app = AppManager.getInstance();

	private Context mContext;
	private ActionBarActivity mActivity;

	private Boolean isConexion = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		mContext = this;
		mActivity = this;

		app.setmActivity(mActivity);
		app.setmContext(mContext);
		
		// Check conexión
		isConexion = Utils.comprobarConectividad(mContext);

		// Si tiene conexion
		if (isConexion) {

			// Conexion trenhub - solicitando sesion
			InitConnectionTrenhub ictbbdd = new InitConnectionTrenhub();
			ictbbdd.getSessionTrenhub(mContext);
			// Conexion con BBDD remota - Comprobar usuarios bloqueados
			InitEstadoLocal ielbbdd = new InitEstadoLocal();
			// Only this call receives onInit, so only its completion leads to MainActivity. The
			// Trenhub and Blablacar calls do not hold back navigation.
			ielbbdd.initGet(mContext, mActivity, onInit);
			
			// Conexion blablacar - token
			if(UtilsBlablacar.checkExpiresBlablacarToken(mContext)){
				InitConnectionBlablacar icBlablacar = new InitConnectionBlablacar();
				icBlablacar.getTokenBlablacar(mContext);	
			}
			
		} else {
			// No tiene acceso a internet
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Callback a la activity que inicializa los servicios en background:
	 * debemos activar MainActivity y destruir ésta
	 */
	OnInitListener onInit = new OnInitListener() {

		@Override
		public void onFinish(Boolean finish) {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			SplashActivity.this.startActivity(intent);
			finish();
		}

	};

}
