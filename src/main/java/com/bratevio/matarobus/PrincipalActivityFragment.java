/*
 * Home screen that clears the activity's selected line, route and stop, offers four navigation
 * tiles and shows a rotating panel of service notices. Notices come from an "avisos" request: on
 * HTTP 200 the "message" array is kept in avisos and, when non-empty, DownloadImage fetches one
 * bitmap per notice into imagenesavisos, index-aligned with avisos. When that download finishes,
 * cargarAvisos shows the panel and a Timer posts to handlerCambiar every seven seconds, which
 * advances counteravisovisible and fills the panel views. onDestroy cancels the task and the
 * timer.
 */
package com.bratevio.matarobus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.ComoLlegar.ComoLlegar_Fragment;
import com.bratevio.matarobus.TiemposLlegada.TiemposLlegada_FavoritasFragment;
import com.bratevio.matarobus.restws.AsyncListener;
import com.bratevio.matarobus.restws.LlamadaGet;
import com.bratevio.matarobus.utils.BratevioUtils;
import com.bratevio.matarobus.utils.Localizar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrincipalActivityFragment extends Fragment{
	
	View fragmentview;
	LlamadaGet llamadaget;
	PrincipalActivity principalActivity;
	/**
	 * Gets one entry per notice, null where the notice names no image or its download failed, so
	 * index i here matches index i of avisos.
	 */
	ArrayList<Bitmap> imagenesavisos;
	JSONArray avisos;
	/**
	 * Index of the notice on screen; starting at -1 makes the first handler message show index 0.
	 */
	int counteravisovisible = -1;
	LinearLayout incidenciasview;
	static String TAG = "PrincipalActivityFragment";

	private static final Uri MATARO_BUS_URL = Uri.parse("http://www.citybus.example/");

	TimerTask task = null;
	Timer timer = null;
	/**
	 * Set once the repeating timer starts, so a later call to cargarAvisos does not start a second
	 * Timer.
	 */
	boolean timeravisos = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		fragmentview = inflater.inflate(R.layout.fragment_principal, container, false);

        principalActivity = (PrincipalActivity) getActivity();
		Tracker mTracker = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
		mTracker.setScreenName("Principal");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		//Reset valores
		principalActivity.lineaseleccionada = null;
		principalActivity.trayectoseleccionado = null;
		principalActivity.paradaseleccionada = null;
		
		Log.d("onCreateView","onCreateView PrincipalActivityFragment");

		// The listener below runs when the request completes and first dismisses the loading
		// dialog if it is still showing.
		llamadaget = new LlamadaGet("avisos", 3000, true, getResources().getString(R.string.cargando), getActivity());
		imagenesavisos = new ArrayList<>();

		llamadaget.execute("");

        llamadaget.completionCode = new AsyncListener() {
			@Override
            public void onComplete() {
				if (llamadaget.isLoading()) llamadaget.quitarProgressDialog();

				// Only HTTP 200 is parsed; any other status sets avisos to null and the panel
				// stays as the layout defines it. A body without a "message" array throws and is
				// only logged, and an empty array skips the image download, so cargarAvisos is not
				// reached.
				if (llamadaget.gethttpStatus() == HttpURLConnection.HTTP_OK) {
					try {
						JSONObject respuestaJSON = new JSONObject(llamadaget.getResultado());
						avisos = respuestaJSON.getJSONArray("message");
						if (avisos.length() > 0) {
							DownloadImage downloadimage = new DownloadImage();
							downloadimage.execute();
                            downloadimage.completionCode = new AsyncListener() {
                                @Override
                                public void onComplete() {
                                    cargarAvisos();
                                }
                            };
						}
					} catch (Exception e) {
						//error
						e.printStackTrace();
					}
				}else{
					avisos = null;
				}

			}};
		
		LinearLayout infolineasview = fragmentview.findViewById(R.id.infolineasview); 
		infolineasview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.d(TAG, "Ir a infolineas");
				// tiempos_llegada is set false here and true for arrival times before switching
				// fragment; the how-to-get-there tile leaves it unchanged.
				principalActivity.tiempos_llegada = false;
                principalActivity.transitionToFragment(InformacionServicio_SeleccionFragment.class.getName(), InformacionServicio_SeleccionFragment.TAG);
			}
		});
		
		LinearLayout comollegarview = fragmentview.findViewById(R.id.comollegarview); 
		comollegarview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "Ir a comollegarview");
                principalActivity.transitionToFragment(ComoLlegar_Fragment.class.getName(), ComoLlegar_Fragment.TAG);
			}
		});

		LinearLayout tiemposllegadaview = fragmentview.findViewById(R.id.tiemposllegadaview);
		tiemposllegadaview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "Ir a tiemposllegada");
				principalActivity.tiempos_llegada = true;
                principalActivity.transitionToFragment(TiemposLlegada_FavoritasFragment.class.getName(), TiemposLlegada_FavoritasFragment.TAG);
			}
		});
		
		LinearLayout paradascercanasview = fragmentview.findViewById(R.id.paradascercanasview); 
		paradascercanasview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "Ir a paradascercanasview");
				// Without a connection only an error dialog appears; otherwise the stored stops
				// are cleared and Localizar starts in "ParadasCercanas" mode with an empty stop.
				if (!BratevioUtils.isOnline(getActivity())){
		        	BratevioUtils.alert(R.string.error, getResources().getString(R.string.internet), getActivity());
		        }else{
					principalActivity.setParadas(null);
					new Localizar(getActivity(),"ParadasCercanas","",false, principalActivity);
		        }
			}
		});

		return fragmentview;
	}

	/**
	 * Fetches each notice's image off the main thread from url_imagenes plus the notice's "imagen"
	 * name, then calls completionCode from onPostExecute on the main thread, so completionCode
	 * must be set before the task ends. It returns true in every case.
	 */
	private class DownloadImage extends AsyncTask<Void, Integer, Boolean> {

        public AsyncListener completionCode;
        @Override
		protected void onPreExecute() {

		}

        @Override
		protected Boolean doInBackground(Void... params) {
			for (int i = 0; i < avisos.length(); i++) {
				try {
					// An empty "imagen" adds null without any network call.
					if(avisos.getJSONObject(i).getString("imagen").length() > 0) {
                        URL url = new URL(principalActivity.getResources().getString(R.string.url_imagenes) + avisos.getJSONObject(i).getString("imagen"));
						InputStream entrada = url.openConnection().getInputStream();
						Bitmap imagen = BitmapFactory.decodeStream(entrada);
						entrada.close();
						imagenesavisos.add(imagen);
					}else{
						imagenesavisos.add(null);
					}
				} catch (Exception e) {
                    e.printStackTrace();
                    // Mantener la lista alineada con los avisos
                    imagenesavisos.add(null);
				}
			}
			return true;
		}

        @Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
            completionCode.onComplete();
		}
	}

	private void cargarAvisos(){

		// Shows the panel. With two or more notices and no timer yet, the task runs at once and
		// then every 7000 ms; with one notice, or with a timer already running, it runs once
		// directly, so a single notice is shown without rotation.
		incidenciasview = fragmentview.findViewById(R.id.incidenciasview);
		incidenciasview.setVisibility(View.VISIBLE);

		//Visor de avisos
        task = new TimerTask() {
            @Override
            public void run() {
                // The task may run on the Timer's thread, so it only posts a message and leaves
                // every view change to handlerCambiar.
                handlerCambiar.sendEmptyMessage(0);
            }
        };

		if (avisos.length() > 1 && !timeravisos){
			timer = new Timer();
            timer.schedule( task, 0, 7000);
			timeravisos = true;
		}else{
            task.run();
		}

		if (llamadaget.isLoading()) llamadaget.quitarProgressDialog();
	}
	
	Handler handlerCambiar = new Handler() {
		public void handleMessage(Message msg) {
			// An empty notice list hides the panel, cancels the task and resets the index.
			if (avisos.length() == 0){
				incidenciasview.setVisibility(View.GONE);
                task.cancel();
				counteravisovisible=-1;
				return;
			}
			
			// Wraps around: with three notices successive messages show index 0, 1, 2, then 0
			// again.
			counteravisovisible++;
			if (counteravisovisible >= avisos.length()) {
				counteravisovisible = 0;
			}

			Log.d(TAG, "Mostrar avisos " + counteravisovisible);
			TextView incidenciastextviewtitle = fragmentview.findViewById(R.id.incidenciastextviewtitle);
			TextView incidenciastextviewdate = fragmentview.findViewById(R.id.incidenciastextviewdate);
			TextView incidenciastextviewtext = fragmentview.findViewById(R.id.incidenciastextviewtext);
			ImageView incidenciasimageview = fragmentview.findViewById(R.id.incidenciasimageview);

			try {
				final JSONObject aviso = avisos.getJSONObject(counteravisovisible);
				// The date range is filled in but kept hidden.
				incidenciastextviewdate.setText(aviso.getString("inicio") + " - " + aviso.getString("fin"));
				incidenciastextviewdate.setVisibility(View.GONE);
				// The "idioma" preference, defaulting to "ca", selects the Catalan title and text;
				// any other value selects the Spanish fields.
				String idioma = BratevioUtils.getPreferencias("idioma","ca", principalActivity);
				if (idioma.equals("ca")){
					Log.d("idioma","idioma ca:"+idioma);
					incidenciastextviewtitle.setText(aviso.getString("title_ca"));
					incidenciastextviewtext.setText(aviso.getString("text_ca"));
				}else{
					Log.d("idioma","idioma es:"+idioma);
					incidenciastextviewtitle.setText(aviso.getString("title_es"));
					incidenciastextviewtext.setText(aviso.getString("text_es"));
				}

				// The bitmap is used only when the notice names an image and its download
				// succeeded; otherwise the mbobras drawable is shown.
				if (aviso.getString("imagen").length() > 0 && imagenesavisos.get(counteravisovisible) != null){
                    try{
                        incidenciasimageview.setImageBitmap(imagenesavisos.get(counteravisovisible));
                    }catch(Exception e){
                        e.printStackTrace();
                        incidenciasimageview.setImageResource(R.drawable.mbobras);
                    }
				}else{
					incidenciasimageview.setImageResource(R.drawable.mbobras);
				}

                //Enlace leer mas
                incidenciastextviewtext.setText(getResources().getString(R.string.leermas));
                incidenciastextviewtext.setTextColor(Color.parseColor("#4169E1"));
                incidenciastextviewtext.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            String idioma = BratevioUtils.getPreferencias("idioma","ca",getActivity());
                            if (idioma.equals("ca")){
                                Log.d("idioma","idioma ca"+idioma);
                                BratevioUtils.alert(aviso.getString("title_ca"),
                                        aviso.getString("text_ca"),
                                        principalActivity);
                            }else{
                                Log.d("idioma","idioma es"+idioma);
                                BratevioUtils.alert(aviso.getString("title_es"),
                                        aviso.getString("text_es"),
                                        principalActivity);
                            }
                        } catch (Exception e) {
                            //error
                        }
                    }
                });

			} catch (JSONException e) {
                e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();

        try {
            Log.d("Entra","Entra");
            // task is still null when no notices were loaded, and timer with fewer than two; the
            // catch absorbs those cases.
            task.cancel();
            timer.cancel();
        }catch (Exception e){
        }
	}

}
