/*
 * Works out a starting position for the user and then continues to the screen or directions view
 * that the caller asked for. The position comes from one of three sources: a live location fix, a
 * typed street address resolved by the platform geocoder, or the coordinates last saved in the
 * "posicionVieja" preferences. The constructor either shows the three-option chooser or goes
 * straight to the live-fix path. procesarSeleccion dispatches on the chosen index (0, 1 or 2). For
 * a live fix, a listener and a 20-second watchdog thread race each other, sharing the volatile
 * hayposicion flag. Each success path stores the coordinates in principalActivity and then
 * branches on the clase string.
 */
package com.bratevio.matarobus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevio.matarobus.ParadasCercanas.ParadasCercanas_PrincipalFragment;
import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.PuntosVenta.Puntos_RecargaFragment;
import com.bratevio.matarobus.R;

import java.util.List;
import java.util.Locale;

public class Localizar {

	/**
	 * Location service handle; the timeout handlers use it later to cancel or re-request updates
	 * for the same listener.
	 */
	LocationManager lm;
	/**
	 * Replaced on every cogerposicionActual call; the same instance must reach removeUpdates, or
	 * updates keep arriving.
	 */
	MyLocationListener listener;
	/**
	 * Watchdog threads: thread1 guards the first provider and thread2 the coarse fallback.
	 * dejarEscuchar interrupts both once a fix arrives.
	 */
	Thread thread1;
	Thread thread2;
	boolean gps;
	private Context context;
	/**
	 * Chooses what happens once a position is known: "ParadasCercanas", "FichaParada",
	 * "FichaIncidencias", "ComoLlegar" or "PuntosRecarga". Any other value stores the position and
	 * goes no further.
	 */
	private String clase;
	/**
	 * Appended to the directions query. A leading "**" swaps the roles, so the rest of the string
	 * becomes the origin and the user's position becomes the destination.
	 */
	private String destino;
	Location location;
	/**
	 * Last resolved coordinates, written by the listener, the geocoder branch or the
	 * saved-preferences branch.
	 */
	private double latitud;
	private double longitud;
	/**
	 * Volatile because the watchdog threads read it after sleeping while other code sets it. It is
	 * reset to false before each new request.
	 */
	private volatile boolean hayposicion=false;
	PrincipalActivity principalActivity;
	Resources r;

	/**
	 * r is assigned before either path runs because both the chooser and procesarSeleccion read
	 * strings from it. With posicionActual true no chooser appears and branch 0 runs at once.
	 */
	public Localizar(final Context context, final String clase, final String destino, boolean posicionActual,PrincipalActivity principalActivity) {
		this.context = context;
		this.clase = clase;
		this.destino = destino;
		this.principalActivity=principalActivity;
		this.r=context.getResources();
		if(!posicionActual) {
			CustomDialog(context);
		} else {
			procesarSeleccion(0, clase, destino);
		}	
	}

	/**
	 * List-style chooser, reopened after every failure. The item order maps to indexes 0, 1 and 2
	 * of procesarSeleccion, so reordering items changes which branch each option runs.
	 */
	public void dialogPosicion(final Context context, final String clase, final String destino) {
		final CharSequence[] items = {r.getString(R.string.pos_actual),r.getString(R.string.pos_direccion),r.getString(R.string.pos_ultima)};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(r.getString(R.string.localizacion));
		builder.setCancelable(true);
		builder.setItems(items, (dialog, item) -> procesarSeleccion(
				item, clase, destino)
		);
		AlertDialog alert = builder.show();
		// The platform's title view is found by resource name after show(), because it only exists
		// once the dialog is displayed; its text is then given the app colour.
		int titleId = alert.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		TextView tv = alert.findViewById(titleId);
		tv.setTextColor(context.getResources().getColor(R.color.mataro_azul)); 

	}
	/**
	 * Layout-based chooser used on first entry. Each row passes the same index as the matching
	 * entry in dialogPosicion and then closes the dialog.
	 */
	public void CustomDialog(Context c){
		Dialog dialog=new Dialog(c);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setContentView(R.layout.custom_dialog);
		LinearLayout opcionActual=dialog.findViewById(R.id.posact);
		opcionActual.setOnClickListener(v -> {
			procesarSeleccion(0, clase, destino);
			dialog.dismiss();
		});
		LinearLayout opcionDireccion=dialog.findViewById(R.id.selecdir);
		opcionDireccion.setOnClickListener(v -> {
			procesarSeleccion(1, clase, destino);
			dialog.dismiss();
		});
		LinearLayout opcionUltima=dialog.findViewById(R.id.ultpos);
		opcionUltima.setOnClickListener(v -> {
			procesarSeleccion(2, clase, destino);
			dialog.dismiss();
		});
		dialog.show();
	}

	public void procesarSeleccion(int item, final String clase, final String destino) {

		if (item == 0) {
			// Posició la actual
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// When GPS is off, the user is asked to open location settings. Answering "no" still
			// tries a fix with whatever provider cogerposicionActual can find.
			boolean gpsAct = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!gpsAct) {
				// Buidem un diàleg demanant que activi el GPS
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(r.getString(R.string.gps_desactivado));
				builder.setIcon(R.drawable.logomataro);
				builder.setMessage(r.getString(R.string.activar_gps))
				.setCancelable(false)
				.setPositiveButton(r.getString(R.string.si), (dialog, id) -> {
					// The cast requires context to be an Activity, because startActivityForResult
					// is only available there.
					Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					callGPSSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					((Activity)context).startActivityForResult(callGPSSettingIntent, 0);
				})
				.setNegativeButton(r.getString(R.string.no), (dialog, id) -> {
					dialog.cancel();
					cogerposicionActual();
				});
				AlertDialog alert = builder.show();
				int titleId = alert.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
				TextView tv = alert.findViewById(titleId);
				// Same title recolouring as in dialogPosicion.
				tv.setTextColor(r.getColor(R.color.mataro_azul)); 
			}else
			{
				gps = true;
				cogerposicionActual();
			}
		} else if (item == 1) {

			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			alert.setTitle(r.getString(R.string.pos_direccion) + ":");

			//Creem un editText on l'usuari escriurà la direcció
			final AutoCompleteTextView input = new AutoCompleteTextView(context);
			input.setSingleLine(true);
			//Per facilitar la tasca a l'usuari hem creat un array d'opcions
			ArrayAdapter<CharSequence> adapter =ArrayAdapter.createFromResource(context, R.array.calles, R.layout.simple_spinner_dropdown_item);

			input.setAdapter(adapter);
			alert.setView(input);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

					//Agafem la direcció que ha posat l'usuari
					String dire = input.getText().toString();

					// Empty input shows an error alert and skips the lookup.
					if (dire.length() == 0) {
						BratevioUtils.alert(R.string.error, R.string.dirvacia, context);
					} else {
						//Codificador de direccions proporcionat per Android
						Geocoder gc = new Geocoder(context, Locale.getDefault());
						try {
							// ", Mataro" is appended to narrow the search to that town. Up to five
							// matches are requested but only the first is used. An empty result
							// makes get(0) throw, which lands in the catch below.
							List<Address> fromLocationName = gc.getFromLocationName(dire+", Mataro",5);
							//Obtenim l'altitud i la longitud del punt desitjat
							latitud = fromLocationName.get(0).getLatitude();
							longitud = fromLocationName.get(0).getLongitude();


							//Guardem les coordenades que ha posat l'usuari com a l'últim punt que ha visitat
							principalActivity.setPosicion(latitud, longitud);
							SharedPreferences preferences1 = context.getSharedPreferences("posicionVieja", Context.MODE_PRIVATE);
							Editor edit = preferences1.edit();
							edit.putFloat("latitud", (float) latitud);
							edit.putFloat("longitud", (float) longitud);					
							edit.commit();

							Log.d("Localizacion", "Localizacion:" + latitud + "," + longitud);

							if (clase.equals("ParadasCercanas")) {
								// Mode values seen here: 0 after a live fix, 1 after an address, 2
								// after the saved position.
								principalActivity.setModoLocalizacion(1);
								principalActivity.transitionToFragment(ParadasCercanas_PrincipalFragment.class.getName(),ParadasCercanas_PrincipalFragment.TAG);

							} else if(clase.equals("FichaParada")||clase.equals("FichaIncidencias")){

								// The origin is read back from principalActivity, which was just
								// updated, so it equals latitud/longitud. These two classes use
								// dirflg=w, while ComoLlegar uses dirflg=r with transit options.
								Intent intentDirecciones = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + principalActivity.getLatitud() + "," + principalActivity.getLongitud() + "&daddr=" + destino + "&dirflg=w&view=map&t=m"));
								// Pins the intent to the named maps activity instead of letting
								// the system choose a handler.
								intentDirecciones.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
								context.startActivity(intentDirecciones);


							} else if (clase.equals("ComoLlegar")) {
								//Declarem l'intent on anirem a con llegar
								if (destino.startsWith("**")) {
									// Example: destino "**Stop A" yields saddr=Stop A and
									// daddr=<lat>,<lon>, so the route runs toward the user.
									Intent intentDirecciones = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + destino.substring(2) + "&daddr=" + principalActivity.getLatitud() + "," + principalActivity.getLongitud() + "&dirflg=r&view=map&t=m&lci=transit&ttype=dep"));
									intentDirecciones.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
									context.startActivity(intentDirecciones);
								} else {
									Intent intentDirecciones = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + principalActivity.getLatitud() + "," + principalActivity.getLongitud() + "&daddr=" + destino + "&dirflg=r&view=map&t=m&lci=transit&ttype=dep"));
									intentDirecciones.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
									context.startActivity(intentDirecciones);
								}

							} else if (clase.equals("PuntosRecarga")) {
								principalActivity.transitionToFragment(Puntos_RecargaFragment.class.getName(),Puntos_RecargaFragment.TAG);
							}

						} catch (Exception e) {
							Log.d("ERROR POR AQUI", "ERROR POR AQUI:" + e.getMessage());
							BratevioUtils.toast(r.getString(R.string.no_direccion), context);
							dialogPosicion(context, clase, destino);
						}
					}

				}
			});

			// create() is used instead of show() so the OnShowListener can restyle the positive
			// button, which is only available once the dialog is shown.
			final AlertDialog confirmacion = alert.create();
			confirmacion.setOnShowListener(dialog -> {

				Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				button.setBackgroundDrawable(r.getDrawable(R.drawable.coloralert));
				button.invalidate();
			});

			confirmacion.show();
			int titleId = confirmacion.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
			TextView tv = confirmacion.findViewById(titleId);
			tv.setTextColor(r.getColor(R.color.mataro_azul)); 

		} else if (item == 2) {
			//En el cas que l'usuari triis l'última posició encara que no hagi
			//realitzat cap consulta anteriorment per evitar crashes comproven si hi ha una posició anterior
			SharedPreferences preferences = context.getSharedPreferences("posicionVieja", Context.MODE_PRIVATE);
			// The preference name matches the one written in dejarEscuchar and the address path.
			latitud = preferences.getFloat("latitud", 0);
			// Values come back as floats because they were stored with putFloat, so they keep only
			// about seven significant digits.
			longitud = preferences.getFloat("longitud", 0);

			//En el cas que l'altitud no sigui 0 vol dir que tenim una posició anterior
			if (preferences.getFloat("latitud", 0) != 0.0 && preferences.getFloat("longitud", 0) != 0.0) {
				// From here on, the routing repeats the address branch, using mode 2.
				principalActivity.setPosicion(latitud, longitud);
				if (clase.equals("ParadasCercanas")){
					principalActivity.setModoLocalizacion(2);
					principalActivity.transitionToFragment(ParadasCercanas_PrincipalFragment.class.getName(),ParadasCercanas_PrincipalFragment.TAG);

				} else if (clase.equals("FichaParada") ||clase.equals("FichaIncidencias")) {
					Intent intentDirecciones = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + principalActivity.getLatitud() + "," + principalActivity.getLongitud() + "&daddr=" + destino + "&dirflg=w&view=map&t=m"));
					intentDirecciones.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
					context.startActivity(intentDirecciones);

				} else if (clase.equals("ComoLlegar")) {
					if (destino.startsWith("**")) {
						Intent intentDirecciones = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + destino.substring(2) + "&daddr=" + principalActivity.getLatitud() + "," + principalActivity.getLongitud() + "&dirflg=r&view=map&t=m&lci=transit&ttype=dep"));
						intentDirecciones.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
						context.startActivity(intentDirecciones);
					} else {
						Intent intentDirecciones = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + principalActivity.getLatitud() + "," + principalActivity.getLongitud() + "&daddr=" + destino + "&dirflg=r&view=map&t=m&lci=transit&ttype=dep"));
						intentDirecciones.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
						context.startActivity(intentDirecciones);
					}

				} else if (clase.equals("PuntosRecarga")) {
					principalActivity.transitionToFragment(Puntos_RecargaFragment.class.getName(),Puntos_RecargaFragment.TAG);
				}

			} else {
				// Nothing saved yet, or a coordinate stored as exactly 0, leads to a toast and the
				// chooser again.
				BratevioUtils.toast(r.getString(R.string.no_anteriores), context);
				dialogPosicion(context, clase, destino);
			}

		}
	}

	/**
	 * Starts a live fix and a 20-second watchdog. Any exception from the location calls, like a
	 * null best provider, falls back to the chooser with an "unable to locate" toast.
	 */
	public void cogerposicionActual() {
		
		try {
			//Coger la posicion actual dependiendo el el tipo de localizador que tengas
			final Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(true); 

			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 

			listener = new MyLocationListener();            
			// enabledOnly=true limits the choice to providers that are currently on, so null means
			// none is enabled.
			final String bestprovider = lm.getBestProvider(criteria, true);

			if (bestprovider != null) {

				// A 1 ms / 1 m threshold asks for the first fix as soon as possible; dejarEscuchar
				// cancels updates after that fix.
				lm.requestLocationUpdates(bestprovider, 1, 1, listener);
				
				// Reset so that a true value left from an earlier fix cannot hide this run's
				// timeout.
				hayposicion=false;
				thread1 = new Thread(new Runnable() {
					public void run() {
						try {
							// After 20 s without a fix, a GPS attempt hands over to hmVolver for a
							// coarse retry, while any other provider gives up through hm.
							if (bestprovider.equals(LocationManager.GPS_PROVIDER)) {
								Thread.sleep(20000);
								if (!hayposicion) {
									returnHandlerVolverCoger().sendEmptyMessage(0);
								}
							} else {
								Thread.sleep(20000);
								if (!hayposicion) {
									returnHandler().sendEmptyMessage(0);
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				});
				thread1.start();
				// This progress dialog is closed either by dejarEscuchar on success or by hm on
				// giving up.
				principalActivity.mostrarProgressDialog(r.getString(R.string.mensajeposicion), context);
			} else {
				BratevioUtils.toast(r.getString(R.string.imposible_localizar), context);
				dialogPosicion(context, clase, destino);				
			}
		 } catch (Exception e) {
			BratevioUtils.toast(r.getString(R.string.imposible_localizar), context);
			dialogPosicion(context, clase, destino);					
		}
	}

	/**
	 * Only onLocationChanged acts; the provider and status callbacks are left empty.
	 */
	class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {

			try {

				//Guardem la longitud i la latitud obtinguda mitjançant el gps o la xarxa
				latitud = loc.getLatitude();
				longitud = loc.getLongitude();

				//Passem els valors de la longitud i latitud a la pestanya Principal
				principalActivity.setPosicion(latitud, longitud);

				// Quan obtinguem la posicio deixem d'escoltar
				//i depenent de quina pestanya sigui fem una operació o una altra
				dejarEscuchar();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	//Handler utilitzat per saber quan ha de saltar el timeout de si ja hem trobat posició o no
	private Handler hm = new Handler() {
		// Give-up path, reached from thread1's non-GPS timeout, from thread2, or from hmVolver
		// when no provider is left. It stops updates, closes the progress dialog and reopens the
		// chooser.
		public void handleMessage(Message m) {
			lm.removeUpdates(listener);
			principalActivity.quitarProgressDialog(context);
			BratevioUtils.toast(r.getString(R.string.imposible_localizar), context);
			dialogPosicion(context, clase, destino);
		}

	};

	//Utilitzat pel Handler que salta quan es passa de GPS a red
	private Handler hmVolver = new Handler() {
		// Retries with coarse accuracy after GPS timed out. The progress dialog from
		// cogerposicionActual stays up across the retry.
		public void handleMessage(Message m) {
			final Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(true);

			final String bestprovider2 = lm.getBestProvider(criteria, true);
			// With no provider enabled any more, it gives up as on a timeout.
			if (bestprovider2 == null) {
				returnHandler().sendEmptyMessage(0);
				return;
			}
			// The fine-provider updates are removed before the same listener is registered with
			// the new provider.
			lm.removeUpdates(listener);
			lm.requestLocationUpdates(bestprovider2, 1, 1, listener);
			thread2 = new Thread(new Runnable() {
				public void run() {
					try {
						// If the coarse pick is still GPS, retrying is pointless, so it gives up
						// at once. Otherwise a second 20 s window runs, for roughly 40 s in total.
						if (bestprovider2.equals(LocationManager.GPS_PROVIDER)) {
							returnHandler().sendEmptyMessage(0);
						} else {
							Thread.sleep(20000);
							if (hayposicion == false) {
								returnHandler().sendEmptyMessage(0);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			thread2.start();
		}
	};

	public Handler returnHandler() {
		return hm;
	}

	public Handler returnHandlerVolverCoger() {
		return hmVolver;
	}

	public void dejarEscuchar(){
		// Set first, so a watchdog that wakes after its sleep sees a fix and posts no timeout.
		hayposicion = true;
		try {
			thread1.interrupt();
			// thread2 is only created when the coarse fallback ran. Otherwise this call throws,
			// and the exception is caught and printed after thread1 has already been interrupted.
			thread2.interrupt();

		} catch (Exception e) {
			e.printStackTrace();
		}
		//Passem els valors de la longitud i latitud a un preference per accedir-hi en el cas que l'usuari necessi actualizar la última posició consultada
		SharedPreferences preferences = context.getSharedPreferences("posicionVieja", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putFloat("latitud", (float) latitud);
		edit.putFloat("longitud", (float) longitud);					
		edit.commit();

		// Updates are stopped before routing so that no second fix triggers another navigation.
		lm.removeUpdates(listener);
		principalActivity.quitarProgressDialog(context);
		if (clase.equals("ParadasCercanas")) {
			// Mode 0 marks a live fix; the remaining branches match those in procesarSeleccion.
			principalActivity.setModoLocalizacion(0);
			principalActivity.transitionToFragment(ParadasCercanas_PrincipalFragment.class.getName(),ParadasCercanas_PrincipalFragment.TAG);
		} else if (clase.equals("FichaParada") ||clase.equals("FichaIncidencias")) {
			Intent intentDirecciones = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + principalActivity.getLatitud() + "," + principalActivity.getLongitud() + "&daddr=" + destino + "&dirflg=w&view=map&t=m"));
			intentDirecciones.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			context.startActivity(intentDirecciones);

		} else if (clase.equals("ComoLlegar")) {
			if (destino.startsWith("**")) {
				Intent intentDirecciones = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + destino.substring(2) + "&daddr=" + principalActivity.getLatitud() + "," + principalActivity.getLongitud() + "&dirflg=r&view=map&t=m&lci=transit&ttype=dep"));
				intentDirecciones.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				context.startActivity(intentDirecciones);
			} else {
				Intent intentDirecciones = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + principalActivity.getLatitud() + "," + principalActivity.getLongitud() + "&daddr=" + destino + "&dirflg=r&view=map&t=m&lci=transit&ttype=dep"));
				intentDirecciones.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				context.startActivity(intentDirecciones);
			}

		} else if (clase.equals("PuntosRecarga")) {
			principalActivity.transitionToFragment(Puntos_RecargaFragment.class.getName(),Puntos_RecargaFragment.TAG);
		}
	}

}
