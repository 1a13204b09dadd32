/*
 * Holds app-wide state in one shared instance: the global font, the current activity and context,
 * and the preference data model. At startup the splash flow passes the remote state rows to
 * compareEstadoLocalVSRemoto. On first run it stores them and fetches the cities; otherwise it
 * compares the cities version of each row whose sistema_operativo is 1 against the stored state. A
 * finished cities query lands in onConsultaCiudades, which starts the image downloads and signals
 * the splash listener. configureServerUrl uses the same rows to write Constants.SERVER_URL.
 */
package com.zalrilio.compartemesaave.controlador;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.modelo.model.RowModelEstado;
import com.zalrilio.compartemesaave.modelo.model.RowModelSharePreferencesData;
import com.zalrilio.compartemesaave.server.cities.ConsultarCiudadesRemoteBBDD;
import com.zalrilio.compartemesaave.server.cities.DownloadImagesCitiesRemoteBBDD;
import com.zalrilio.compartemesaave.vista.activities.SplashActivity;

import java.util.ArrayList;

public final class AppManager extends Application {

	/**
	 * Created by the first getInstance call and returned by every later call.
	 */
	private static AppManager _instance;

	/**
	 * Fixed int codes 0 to 4 named after app sections, plus a key string.
	 */
	public final static int SEARCH			= 0;
	public final static int MY_TRIPS 		= 1;
	public final static int MY_TICKETS		= 2;
	public final static int PROFILE			= 3;
	public final static int WONOWO			= 4;
	public final static String KEY_NAVIGATIONDRAWER_SHOW = "KEY_NAVIGATIONDRAWER_SHOW";
	
	/**
	 * Stays null until compareEstadoLocalVSRemoto first runs or a caller sets it. That null check
	 * chooses between the first-run path and the compare path.
	 */
	private RowModelSharePreferencesData sharePreferencesData;
	private Typeface myGlobalFont = null;
	private Activity mActivity;
	private Context mContext;
	
    private AppManager(){}
    /*Singlenton*/
    public static AppManager getInstance(){
        if(_instance ==null){
            _instance = new AppManager();
        }
        return _instance;
    }

	public Context getmContext() {
		return mContext;
	}
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	
	public Typeface getMyGlobalFont() {
		return myGlobalFont;
	}
	public void setMyGlobalFont(Typeface myGlobalFont) {
		this.myGlobalFont = myGlobalFont;
	}

    public Activity getmActivity() {
		return mActivity;
	}
	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}
	public RowModelSharePreferencesData getSharePreferencesData() {
		return sharePreferencesData;
	}
	public void setSharePreferencesData(
			RowModelSharePreferencesData sharePreferencesData) {
		this.sharePreferencesData = sharePreferencesData;
	}

    /**
     * Loads the font from the asset path fonts/smiley-regular.ttf and also records the context.
     * The cities query later receives mContext, so this method or setmContext must run before
     * compareEstadoLocalVSRemoto.
     */
    public void configureGlobalFont(Context context){
		this.myGlobalFont = Typeface.createFromAsset(context.getAssets(), "fonts/smiley-regular.ttf");
		mContext=context;
	}

	/**
	 * Rows are matched to the stored state by index, so both lists must share order and the stored
	 * list must be at least as long as rows. For each row with sistema_operativo 1, a differing
	 * cities version (case ignored) replaces the stored rows and starts a cities query. An equal
	 * version calls onFinish(true) at once. Example: stored "3" against remote "4" triggers the
	 * query, while "3" against "3" finishes.
	 */
	public void compareEstadoLocalVSRemoto(ArrayList<RowModelEstado> rows, final SplashActivity.OnInitListener onFinishListener){
		if(sharePreferencesData!=null){
			for(int i=0;i<rows.size();i++){
				if(rows.get(i).getSistema_operativo()==1){
					if(!sharePreferencesData.getStateArray().get(i).getVersion_ciudades().equalsIgnoreCase(rows.get(i).getVersion_ciudades())){
						// The stored state is replaced before the query starts, so the new version
						// is already on record.
						sharePreferencesData.setStateArray(rows);
						//Descargar imagenes de ciudades.
						ConsultarCiudadesRemoteBBDD ccrbbdd = new ConsultarCiudadesRemoteBBDD();
						// The query reports back through onConsultaCiudades, which gets
						// onFinishListener to end the splash step.
						ccrbbdd.consultarCiudades(mContext, mActivity, onConsultaCiudades, onFinishListener);
					}else{
						onFinishListener.onFinish(true);
					}
				}
			}
		}else{
			//1.- Guardar en el modelo de DATA
			sharePreferencesData = new RowModelSharePreferencesData();
			sharePreferencesData.setStateArray(rows);
			
			//2.- Descargar ciudades como la primera vez.
			ConsultarCiudadesRemoteBBDD ccrbbdd = new ConsultarCiudadesRemoteBBDD();
			ccrbbdd.consultarCiudades(mContext, mActivity, onConsultaCiudades, onFinishListener);
		}
	}

	/**
	 * Sizes the encoded-image array to the number of image URLs. It then starts one download per
	 * URL, passing that URL's index, and reports success.
	 */
	private OnConsultaCiudadesListener onConsultaCiudades = new OnConsultaCiudadesListener() {
		@Override
		public void onConsultaFinish(SplashActivity.OnInitListener onFinishListener) {
			sharePreferencesData.setEstacionesImagenArrayEncode(new String[sharePreferencesData.getEstacionesImagenUrlArray().size()]);
			// TODO Hacer la descarga SIN .get
			//1.- Descargar imagenes.
			DownloadImagesCitiesRemoteBBDD dicr = new DownloadImagesCitiesRemoteBBDD(mContext, sharePreferencesData.getEstacionesImagenUrlArray().size());
			if (sharePreferencesData.getEstacionesImagenUrlArray() != null) {
				for (int i = 0; i < sharePreferencesData.getEstacionesImagenUrlArray().size(); i++) {
					dicr.downloadImage(mContext, sharePreferencesData.getEstacionesImagenUrlArray().get(i), i);
				}
			}
			onFinishListener.onFinish(true);
		}

	};
	public static interface OnConsultaCiudadesListener {
		public void onConsultaFinish(SplashActivity.OnInitListener onFinishListener);
	}

	/**
	 * Overwrites the global Constants.SERVER_URL for each row with sistema_operativo 1, so with
	 * several such rows the last one wins. The switch value 1 always takes the PROD branch.
	 */
	public void configureServerUrl(ArrayList<RowModelEstado> rows) {
		for(int i=0; i < rows.size(); i++){
			if(rows.get(i).getSistema_operativo() == 1 ){
				switch(1){
					case 1: 	// PROD
						Constants.SERVER_URL = rows.get(i).getUrl_servidor_pro();
						break;
					case 2: 	// PRE
						Constants.SERVER_URL = rows.get(i).getUrl_servidor_pre();
						break;
					case 3: 	// PRUEBA
						Constants.SERVER_URL = rows.get(i).getUrl_servidor_pru();
						break;
					default:	// PRUEBA
						Constants.SERVER_URL = rows.get(i).getUrl_servidor_pru();
						break;
				}
			}
		}
	}
}
