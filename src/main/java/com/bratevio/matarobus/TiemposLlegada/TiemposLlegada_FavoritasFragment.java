/*
 * Shows the user's saved favourite stops as a list. Each row names the stop and draws one icon per
 * filtered line, coloured from the activity's shared line list. onCreateView sets the shared
 * header and logs a screen view. It then either renders the favourites straight away or first
 * downloads the lines with LlamadaGet, rendering once that call completes whatever its outcome.
 * Tapping a row stores the stop in the activity and opens the stop card, while the floating button
 * and the empty-state container both open line selection.
 */
package com.bratevio.matarobus.TiemposLlegada;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.InfoLineas.FichaParada_ActivityFragment;
import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Linea;
import com.bratevio.matarobus.clases.Parada;
import com.bratevio.matarobus.restws.LlamadaGet;
import com.bratevio.matarobus.utils.BDHelper;
import com.bratevio.matarobus.utils.BratevioUtils;
import com.bratevio.matarobus.utils.TextViewPlus;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiemposLlegada_FavoritasFragment extends Fragment
{
	public static String TAG = "TiemposLlegada_FavoritasFragment";

	ListView myList;
	LlamadaGet llamadaGet;
	FloatingActionButton image_add_parada;
	PrincipalActivity principalActivity;
	LinearLayout textonofavs;

	View fragmentView;
	private ArrayList<Parada> favoritas = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragmentView = inflater.inflate(R.layout.fragment_paradas_favoritas, container, false);

		fragmentView.setClickable(true);
		fragmentView.setOnClickListener(view -> {
			//Esto es para evitar que el evento se propague a otros fragments
		});

		textonofavs = fragmentView.findViewById(R.id.contenedortextonofavs);
		// The lambda reads principalActivity only when tapped, so assigning that field a few lines
		// below is enough for it to be set by then.
		textonofavs.setOnClickListener(view -> principalActivity.transitionToFragment(TiemposLlegada_SeleccionLineaFragment.class.getName(), TiemposLlegada_SeleccionLineaFragment.TAG));

		myList = fragmentView.findViewById(R.id.listaFavoritas);
		principalActivity = (PrincipalActivity) requireActivity();

		Tracker t = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
		t.setScreenName("TiemposLlegada");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		principalActivity.cabecera.setText(R.string.tiemposllegada);
		principalActivity.cabecera.setBackgroundColor(getResources().getColor(R.color.tiemposllegada));
		principalActivity.cabecera.setVisibility(View.VISIBLE);
		image_add_parada = fragmentView.findViewById(R.id.fab);
		image_add_parada.setOnClickListener(v -> principalActivity.transitionToFragment(TiemposLlegada_SeleccionLineaFragment.class.getName(), TiemposLlegada_SeleccionLineaFragment.TAG));


		// Row icons take their colours from principalActivity.lineas, so favourites are listed
		// directly only when that list has entries; a null or empty list triggers a download of
		// the lines first.
		if (principalActivity.lineas != null && principalActivity.lineas.size() != 0)
			cargarFavoritas();
		else
			cargarlineas();

		return fragmentView;
	}

	/**
	 * Reads the favourites from the local database on every call and replaces the field with them.
	 * With zero favourites the empty-state container is shown and the list background is made
	 * fully transparent; otherwise the list is white and the container hidden. A new adapter is
	 * then built over the fresh list either way.
	 */
	public void cargarFavoritas()
	{
		BDHelper bdHelper = new BDHelper(getActivity());
		favoritas = bdHelper.getFavoritas();
		if (favoritas.size() == 0)
		{
			textonofavs.setVisibility(View.VISIBLE);
			myList.setBackgroundColor(Color.parseColor("#00000000"));
		}
		else
		{
			myList.setBackgroundColor(Color.parseColor("#ffffff"));
			textonofavs.setVisibility(View.GONE);
		}
		CustomAdapter adapter = new CustomAdapter(getActivity(), R.layout.custom_row_view_favoritos, favoritas);
		myList.setAdapter(adapter);

	}

	public void cargarlineas()
	{
		// Requests the "lineas" endpoint with a 30000 timeout and the loading text; the callback
		// removes the progress dialog if it is still showing.
		llamadaGet = new LlamadaGet("lineas", 30000, true, getResources().getString(R.string.cargando), getActivity());
		llamadaGet.execute("");

		// Every branch ends in cargarFavoritas, so favourites are listed even when the download or
		// the parsing fails; the failure branches also show the line-download error alert.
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
							// Each entry of the message array becomes a Linea built from its id
							// (passed twice), name and colour, with "#FFFFFF" and "1" as fixed
							// values. It is appended to the activity's list shared with other
							// screens.
							Linea linea = new Linea(jsonObject.getString("id"), jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("color"), "#FFFFFF", "1", null);
							principalActivity.lineas.add(linea);

						}
					}
					cargarFavoritas();

				}
				catch (Exception e)
				{
					cargarFavoritas();
					BratevioUtils.alert(R.string.error, R.string.errordescargalineas, principalActivity);
				}
			}
			else
			{
				cargarFavoritas();
				BratevioUtils.alert(R.string.error, R.string.errordescargalineas, principalActivity);
			}
		};

	}


	/**
	 * Builds favourite rows over the list handed in; getView reads stops from items by position
	 * and line colours from the activity.
	 */
	private class CustomAdapter extends ArrayAdapter<Parada>
	{
		private ArrayList<Parada> items;
		private LayoutInflater inflater;

		public CustomAdapter(Context context, int textViewResourceId,
							 ArrayList<Parada> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A row is inflated afresh on each call, so the filtros container starts empty before
			// the line icons are added to it.
			View v = inflater.inflate(R.layout.custom_row_view_favoritos, null);
			try
			{


				final Parada parada = items.get(position);
				TextViewPlus nombre = v.findViewById(R.id.nombre);
				nombre.setText(parada.getNombre());

				// The row's view id is set to the stop id.
				v.setId(parada.getId());


				LinearLayout filtros = v.findViewById(R.id.filtros);


				ArrayList<String> lineas = parada.getFiltros();


				for (int i = 0; i < lineas.size(); i++)
				{
					try
					{
						String linea = lineas.get(i);

						String color = "-";

						// Linear search of the shared lines by id. For example, filter "3" takes
						// the colour of the Linea whose getIdLinea() is "3"; with no match the
						// placeholder "-" is what gets passed on.
						for (int x = 0; x < principalActivity.lineas.size(); x++)
						{
							if (principalActivity.lineas.get(x).getIdLinea().equals(linea))
							{
								color = principalActivity.lineas.get(x).getColor();
								break;
							}
						}
						filtros.addView(principalActivity.generarIconoLinea(linea, "#ffffff", color, principalActivity.resize(20), ""));

					}
					catch (Exception e)
					{
						e.printStackTrace();
						String linea = lineas.get(i);
						// If the lookup or the icon creation throws, the icon for that line is
						// added again with a fixed fallback colour, and the loop goes on with the
						// next line.
						filtros.addView(principalActivity.generarIconoLinea(linea, "#ffffff", "#6c3589", principalActivity.resize(20), ""));
					}
				}

				// The tap stores the stop as the activity's selected stop before the transition,
				// so the stop card can read it from there.
				v.setOnClickListener(v1 -> {
					principalActivity.paradaseleccionada = parada;
					principalActivity.transitionToFragment(FichaParada_ActivityFragment.class.getName(), FichaParada_ActivityFragment.TAG);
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
