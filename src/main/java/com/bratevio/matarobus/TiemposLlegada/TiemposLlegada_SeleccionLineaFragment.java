/*
 * Lets the user reach arrival times either by typing a stop into an autocomplete box or by picking
 * a line from a list. On creation it fills the stop suggestions from the activity's cached stops
 * or downloads them. It shows the line list from the cache or after downloading the lines, and
 * both downloads append into lists held by PrincipalActivity. Choosing a suggestion selects that
 * stop and opens the stop card. Tapping a line fetches its trajectories and stores them on the
 * selected line, then opens trajectory selection when there are several or the stop list of the
 * only one.
 */
package com.bratevio.matarobus.TiemposLlegada;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.InfoLineas.FichaParada_ActivityFragment;
import com.bratevio.matarobus.InfoLineas.InfoLineas_ParadasActivityFragment;
import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Linea;
import com.bratevio.matarobus.clases.Parada;
import com.bratevio.matarobus.clases.Trayecto;
import com.bratevio.matarobus.restws.AsyncListener;
import com.bratevio.matarobus.restws.LlamadaGet;
import com.bratevio.matarobus.utils.BratevioUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiemposLlegada_SeleccionLineaFragment extends Fragment
{
	public static String TAG = "TiemposLlegada_SeleccionLineaFragment";

	LlamadaGet llamadaGet;
	PrincipalActivity principalActivity;
	ListView listaLineas;
	AutoCompleteTextView nombre_parada;

	/**
	 * Autocomplete labels in the form id + ".- " + name, for example "12.- Plaza". ir_a_parada
	 * parses the id back out of this form.
	 */
	private List<String> paradas_String = new ArrayList<>();

	View fragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragmentView = inflater.inflate(R.layout.fragment_seleccion_linea, container, false);

		fragmentView.setClickable(true);

		fragmentView.setOnClickListener(view -> {
			//Esto es para evitar que el evento se propague a otros fragments
		});

		nombre_parada = fragmentView.findViewById(R.id.nombre_parada);

		principalActivity = (PrincipalActivity) requireActivity();


		Tracker t = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
		t.setScreenName("TiemposLlegadaBuscarParada");
		t.send(new HitBuilders.ScreenViewBuilder().build());


		principalActivity.cabecera.setText(R.string.tiemposllegada);
		principalActivity.cabecera.setBackgroundColor(getResources().getColor(R.color.tiemposllegada));
		principalActivity.cabecera.setVisibility(View.VISIBLE);


		listaLineas = fragmentView.findViewById(R.id.listaLineas);


		// Stops are downloaded only when the activity holds none; otherwise the labels are built
		// from the cached stops.
		if (principalActivity.getTodas_paradas().size() == 0)
		{

			llamadaGet = new LlamadaGet("paradas", 30000, true, getResources().getString(R.string.cargando), getActivity());
			llamadaGet.execute("");
			// La llamada de líneas puede sustituir el campo llamadaGet antes de que esta termine
			final LlamadaGet llamadaParadas = llamadaGet;
			llamadaGet.completionCode = () -> {

				if (llamadaParadas.isLoading())
					llamadaParadas.quitarProgressDialog();

				if (llamadaParadas.gethttpStatus() == HttpURLConnection.HTTP_OK)
				{
					try
					{
						JSONObject jObject = new JSONObject(llamadaParadas.getResultado());
						JSONArray jArray = jObject.getJSONArray("message");
						if (jArray.length() > 0)
						{
							for (int i = 0; i < jArray.length(); i++)
							{
								JSONObject jsonObject = jArray.getJSONObject(i);

								ArrayList<String> lineas = new ArrayList<>();
								// Collects the id of every entry in this stop's lineas array, in
								// order.
								for (int y = 0; y < jsonObject.getJSONArray("lineas").length(); y++)
								{
									String linea_id = jsonObject.getJSONArray("lineas").getJSONObject(y).getString("id");
									lineas.add(linea_id);
								}
								// The stop id arrives as a string and is parsed to int. Longitude
								// is passed before latitude, the same order used for trajectory
								// stops further down.
								Parada parada = new Parada(Integer.parseInt(jsonObject.getString("id")), jsonObject.getString("name"), jsonObject.getDouble("longitude"), jsonObject.getDouble("latitude"), 0, lineas, new ArrayList<>());

								principalActivity.todas_paradas.add(parada);
								paradas_String.add(jsonObject.getString("id") + ".- " + jsonObject.getString("name"));

							}


						}
						// The adapter is attached only after every stop is parsed. If parsing
						// throws midway, the stops already added stay in the shared list, no
						// suggestions are attached and the stop-download alert is shown.
						ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_dropdown_item, android.R.id.text1, paradas_String);
						nombre_parada.setAdapter(adapter);

						// The chosen suggestion's full label text is handed to ir_a_parada.
						nombre_parada.setOnItemClickListener((parent, view, position, id) -> ir_a_parada(parent.getItemAtPosition(position).toString()));

					}
					catch (Exception e)
					{
						BratevioUtils.alert(R.string.error, R.string.errordescargaparadas, principalActivity);
					}
				}
				else
				{
					BratevioUtils.alert(R.string.error, R.string.errordescargaparadas, principalActivity);
				}
			};
		}
		else
		{
			for (int i = 0; i < principalActivity.getTodas_paradas().size(); i++)
			{
				Parada parada = principalActivity.getTodas_paradas().get(i);
				paradas_String.add(parada.getId() + ".- " + parada.getNombre());
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_dropdown_item, android.R.id.text1, paradas_String);
			nombre_parada.setAdapter(adapter);

			nombre_parada.setOnItemClickListener((parent, view, position, id) -> ir_a_parada(parent.getItemAtPosition(position).toString()));
		}


		// Lines are downloaded only if the shared list is empty. This second request overwrites
		// llamadaGet, which is why the stops callback above holds its own reference.
		if (principalActivity.lineas.size() == 0)
		{
			llamadaGet = new LlamadaGet("lineas", 30000, true, getResources().getString(R.string.cargando), getActivity());
			llamadaGet.execute("");

			llamadaGet.completionCode = () -> {
				if (llamadaGet.isLoading())
					llamadaGet.quitarProgressDialog();
				if (llamadaGet.gethttpStatus() == HttpURLConnection.HTTP_OK)
				{
					try
					{
						JSONObject jObject = new JSONObject(llamadaGet.getResultado());
						JSONArray jArray = jObject.getJSONArray("message");
						if (jArray.length() > 0)
						{
							for (int i = 0; i < jArray.length(); i++)
							{
								JSONObject jsonObject = jArray.getJSONObject(i);
								// Same Linea construction as in the favourites screen: id twice,
								// name, colour, "#FFFFFF" and "1".
								Linea linea = new Linea(jsonObject.getString("id"), jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("color"), "#FFFFFF", "1", null);
								principalActivity.lineas.add(linea);
								// cargarLista builds a new adapter over the shared list each time
								// a line is appended, so with three lines it runs three times.
								cargarLista();
							}


						}


					}
					catch (Exception e)
					{
						BratevioUtils.alert(R.string.error, R.string.errordescargalineas, principalActivity);
					}
				}
				else
					BratevioUtils.alert(R.string.error, R.string.errordescargalineas, principalActivity);
			};
		}
		else
			cargarLista();

		return fragmentView;
	}

	/**
	 * Recovers the stop id from a suggestion label and selects each cached stop whose id matches,
	 * clearing any selected line before opening the stop card. split takes a regular expression,
	 * in which ".-" is any character followed by a hyphen. For "12.- Plaza" the first match is the
	 * ".-" after "12", so separado[0] is "12".
	 */
	public void ir_a_parada(String cod_y_nombre_parada)
	{
		String[] separado = cod_y_nombre_parada.split(".-");

		for (int i = 0; i < principalActivity.getTodas_paradas().size(); i++)
		{
			Parada p = principalActivity.getTodas_paradas().get(i);

			if (separado[0].equals(String.valueOf(p.getId())))
			{

				principalActivity.paradaseleccionada = p;
				principalActivity.lineaseleccionada = null;
				principalActivity.transitionToFragment(FichaParada_ActivityFragment.class.getName(), FichaParada_ActivityFragment.TAG);

			}

		}

	}

	private void cargarLista()
	{
		// The adapter is built directly over principalActivity.lineas, so the rows show that
		// shared list.
		CustomAdapter adapter = new CustomAdapter(principalActivity, R.layout.custom_row_view_infolineas, principalActivity.lineas);
		listaLineas.setAdapter(adapter);
	}

	class CustomAdapter extends ArrayAdapter<Linea>
	{
		private ArrayList<Linea> items;
		private LayoutInflater inflater;

		public CustomAdapter(Context context, int textViewResourceId,
							 ArrayList<Linea> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater) principalActivity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Freshly inflated on every call, so the icono container starts empty.
			View v = inflater.inflate(R.layout.custom_row_view_infolineas, null);
			try
			{


				final Linea linea = items.get(position);
				TextView nombre = v.findViewById(R.id.nombre);
				// The name is upper-cased and drawn in the line colour. If Color.parseColor cannot
				// parse that colour, the outer catch leaves the row partly filled.
				nombre.setText(linea.getNombre().toUpperCase());
				nombre.setTextColor(Color.parseColor(linea.getColor()));

				String color = linea.getColor();
				String fontColor = linea.getFontColor();
				String tipo = linea.getTipo();

				LinearLayout icono = v.findViewById(R.id.icono);

				// The icon is drawn at resize(40), twice the size used in the favourites rows.
				icono.addView(principalActivity.generarIconoLinea(linea.getIdLinea(), fontColor, color, principalActivity.resize(40), tipo));

				v.setOnClickListener(v1 -> {
					// The line is stored before the request, so the callback below writes its
					// trajectories into this same object.
					principalActivity.lineaseleccionada = linea;

					// Requests the trajectories of this line, with its id as the linea query
					// parameter; this replaces the llamadaGet field.
					llamadaGet = new LlamadaGet("trayectos?linea=" + linea.getIdLinea(), 30000, true, getResources().getString(R.string.cargando), getActivity());
					llamadaGet.execute("");

					llamadaGet.completionCode = new AsyncListener()
					{
						@Override
						public void onComplete()
						{

							if (llamadaGet.isLoading())
								llamadaGet.quitarProgressDialog();

							if (llamadaGet.gethttpStatus() == HttpURLConnection.HTTP_OK)
							{
								try
								{
									JSONObject jObject = new JSONObject(llamadaGet.getResultado());
									JSONArray jArray = jObject.getJSONArray("message");
									// Trajectories are reset before parsing, so repeated taps
									// don't stack them. An empty message leaves the line with none
									// and shows the no-trajectories alert.
									principalActivity.lineaseleccionada.setTrayectos(new ArrayList<Trayecto>(0));
									if (jArray.length() > 0)
									{

										for (int i = 0; i < jArray.length(); i++)
										{

											JSONObject jsonTrayecto = jArray.getJSONObject(i);

											ArrayList<LatLng> coordenadas = new ArrayList<>(0);

											// Each coords entry becomes a LatLng. The keys here
											// are capitalised Latitude and Longitude, unlike the
											// lowercase keys used for stops.
											for (int x = 0; x < jsonTrayecto.getJSONArray("coords").length(); x++)
											{
												JSONObject jsonCoords = jsonTrayecto.getJSONArray("coords").getJSONObject(x);

												coordenadas.add(new LatLng(jsonCoords.getDouble("Latitude"), jsonCoords.getDouble("Longitude")));

											}

											ArrayList<Parada> paradas_trayecto = new ArrayList<>(0);

											for (int z = 0; z < jsonTrayecto.getJSONArray("stops").length(); z++)
											{
												JSONObject jsonObject = jsonTrayecto.getJSONArray("stops").getJSONObject(z);


												ArrayList<String> lineas = new ArrayList<>();
												for (int y = 0; y < jsonObject.getJSONArray("lineas").length(); y++)
												{
													String linea_id = jsonObject.getJSONArray("lineas").getJSONObject(y).getString("id");
													lineas.add(linea_id);
												}
												// Trajectory stops read the id directly as an int,
												// whereas the full stop list parses it from a
												// string.
												Parada parada = new Parada(jsonObject.getInt("id"), jsonObject.getString("name"), jsonObject.getDouble("longitude"), jsonObject.getDouble("latitude"), 0, lineas, new ArrayList<>());

												paradas_trayecto.add(parada);
											}

											String inicio, fin;
											// isNull is true for both a missing and a null
											// horario; in either case the start and end are empty
											// strings.
											if (!jsonTrayecto.isNull("horario"))
											{
												inicio = jsonTrayecto.getJSONObject("horario").getString("inicio");
												fin = jsonTrayecto.getJSONObject("horario").getString("fin");
											}
											else
											{
												inicio = "";
												fin = "";
											}


											// Builds the trajectory from the line id, its own id
											// and name, the schedule bounds, an empty string and
											// the parsed coordinates and stops.
											Trayecto t = new Trayecto(linea.getIdLinea(), jsonTrayecto.getInt("id"), jsonTrayecto.getString("name"), inicio, fin, "", coordenadas, paradas_trayecto);

											principalActivity.lineaseleccionada.getTrayectos().add(t);
										}
										// The count decides the screen. With 2 or more
										// trajectories the trajectory selection opens; with
										// exactly 1 it becomes the selected trajectory and its
										// stop list opens directly.
										if (principalActivity.lineaseleccionada.getNumeroTrayectos() > 1)
											principalActivity.transitionToFragment(TiemposLlegada_SeleccionTrayectoFragment.class.getName(), TiemposLlegada_SeleccionTrayectoFragment.TAG);
										else if (principalActivity.lineaseleccionada.getNumeroTrayectos() == 1)
										{
											principalActivity.trayectoseleccionado = principalActivity.lineaseleccionada.getTrayectos().get(0);
											principalActivity.transitionToFragment(InfoLineas_ParadasActivityFragment.class.getName(), InfoLineas_ParadasActivityFragment.TAG);
										}
										else
											BratevioUtils.alert(R.string.error, R.string.sintrayectos, principalActivity);


									}
									else
										BratevioUtils.alert(R.string.error, R.string.sintrayectos, principalActivity);


								}
								catch (Exception e)
								{
									// Any JSON error prints the trace and shows the
									// trajectory-download alert. Trajectories added before the
									// failure remain on the selected line.
									e.printStackTrace();
									BratevioUtils.alert(R.string.error, R.string.errordescargatrayectos, principalActivity);
								}
							}
							else
								BratevioUtils.alert(R.string.error, R.string.errordescargatrayectos, principalActivity);
						}
					};
				});


			}
			catch (Exception e)
			{
				// Errors while filling a row are printed, and the partly filled row is still
				// returned.
				e.printStackTrace();
			}


			return v;


		}

	}


}
