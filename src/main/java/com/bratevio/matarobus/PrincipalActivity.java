package com.bratevio.matarobus;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.clases.Linea;
import com.bratevio.matarobus.clases.Parada;
import com.bratevio.matarobus.clases.Puntos;
import com.bratevio.matarobus.clases.Trayecto;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's only activity. It shows the home screen and lays every other screen over it in the
 * same container, on the back stack, so Back returns to the one underneath. It also holds what the
 * screens share: downloaded lines and stops, the current selection and the chosen position.
 */
public class PrincipalActivity extends AppCompatActivity {

	public enum TrackerName {
		APP_TRACKER
	}

	public TextView cabecera;
	public ArrayList<Linea> lineas = new ArrayList<>();
	public ArrayList<Parada> todas_paradas = new ArrayList<>();
	public ArrayList<Puntos> puntos_venta;
	public Linea lineaseleccionada;
	public Trayecto trayectoseleccionado;
	public Parada paradaseleccionada;
	public boolean tiempos_llegada;

	private ArrayList<Parada> paradas;
	private double latitud;
	private double longitud;
	private int modoLocalizacion;
	private ProgressDialog progressDialog;
	private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_principal);
		cabecera = findViewById(R.id.cabecera);

		// The section header belongs to the screens above home, so it is hidden again once Back
		// has returned to home.
		getSupportFragmentManager().addOnBackStackChangedListener(() -> {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				cabecera.setVisibility(View.GONE);
			}
		});
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.contenedor, new PrincipalActivityFragment(), PrincipalActivityFragment.TAG).commit();
		}
	}

	public void transitionToFragment(String className, String tag) {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.contenedor, Fragment.instantiate(this, className), tag)
				.addToBackStack(tag).commit();
	}

	/**
	 * A round icon with the line's id, in fontColor on color; size is in pixels. Color.parseColor
	 * throws on a colour it can't read.
	 */
	public TextView generarIconoLinea(String id, String fontColor, String color, int size, String tipo) {
		ShapeDrawable circulo = new ShapeDrawable(new OvalShape());
		circulo.getPaint().setColor(Color.parseColor(color));
		TextView icono = new TextView(this);
		icono.setText(id);
		icono.setTextColor(Color.parseColor(fontColor));
		icono.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 2f);
		icono.setGravity(Gravity.CENTER);
		icono.setBackgroundDrawable(circulo);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(0, 0, size / 5, 0);
		icono.setLayoutParams(params);
		return icono;
	}

	/**
	 * Converts dp to pixels for this screen, truncating.
	 */
	public int resize(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
		}
		return trackers.get(trackerId);
	}

	public void setPosicion(double latitud, double longitud) {
		this.latitud = latitud;
		this.longitud = longitud;
	}

	public double getLatitud() {
		return latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	/**
	 * 0 a live fix, 1 a typed address, 2 the last saved position.
	 */
	public void setModoLocalizacion(int modoLocalizacion) {
		this.modoLocalizacion = modoLocalizacion;
	}

	public ArrayList<Parada> getParadas() {
		return paradas;
	}

	public void setParadas(ArrayList<Parada> paradas) {
		this.paradas = paradas;
	}

	public ArrayList<Parada> getTodas_paradas() {
		return todas_paradas;
	}

	public void mostrarProgressDialog(String texto, Context context) {
		quitarProgressDialog(context);
		progressDialog = ProgressDialog.show(context, "", texto, true);
	}

	public void quitarProgressDialog(Context context) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
