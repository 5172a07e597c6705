/*
 * Collects an origin and a destination, each typed with street autocomplete or picked from a
 * suggestion dialog, then starts a route search. buscar first records each non-empty new field in
 * a per-key history of at most three entries, stored in the "MataroBus" SharedPreferences, and
 * then validates the pair. If either field holds the "my location" text, the other field is
 * resolved by coordenadas and handed to Localizar; otherwise both ends are resolved and opened as
 * transit directions in Google Maps. enArray and coordenadas compare trimmed text with the
 * suggestions, since picking a suggestion or swapping the fields appends a trailing space.
 */
package com.bratevio.matarobus.ComoLlegar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.utils.BratevioUtils;
import com.bratevio.matarobus.utils.Localizar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class ComoLlegar_Fragment extends Fragment {
	
	/**
	 * Both fields are read and written by the touch listeners, invertir, both suggestion dialogs
	 * and buscar, and they are assigned in onCreateView, so those methods need the view to exist
	 * first.
	 */
	AutoCompleteTextView origen;
	AutoCompleteTextView destino;
	FloatingActionButton image_comollegar;
	ImageView intercambiar;
	ImageView imagendestino;
	ImageView imagenorigen;
	View fragmentView;
	PrincipalActivity principalActivity;
	public static String TAG = "ComoLlegar_Fragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

        //Bloquear onTouch
        fragmentView = inflater.inflate(R.layout.como_llegar, container, false);
        // A clickable root with an empty listener consumes taps, so they do not reach any view
        // lying beneath this fragment.
        fragmentView.setClickable(true);
        fragmentView.setOnClickListener(view -> {});
		
		principalActivity = (PrincipalActivity) requireActivity();
        Tracker mTracker = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
        mTracker.setScreenName("ComoLlegar");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        
        principalActivity.cabecera.setText(R.string.comollegar);
        principalActivity.cabecera.setBackgroundColor(getResources().getColor(R.color.comollegar));
        principalActivity.cabecera.setVisibility(View.VISIBLE);

        origen = fragmentView.findViewById(R.id.campo1);

        // Touching a field that shows the "my location" text clears it so the user can type;
        // returning false leaves the touch to the field's normal handling, such as cursor
        // placement and the keyboard.
        origen.setOnTouchListener((v, event) -> {
			if (origen.getText().toString().equals(getResources().getString(R.string.miubicacion))){
				origen.setText("");
			}

			return false;
		});

		destino = fragmentView.findViewById(R.id.campo2);

        destino.setOnTouchListener((v, event) -> {
			if (destino.getText().toString().equals(getResources().getString(R.string.miubicacion))){
				destino.setText("");
			}
			return false;
		});

		// One adapter built from the streets array serves both fields, so origin and destination
		// offer the same autocomplete list.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.calles,
		        R.layout.simple_spinner_dropdown_item);

        origen.setAdapter(adapter);
		destino.setAdapter(adapter);

		image_comollegar = fragmentView.findViewById(R.id.fab);
		image_comollegar.setOnClickListener(v -> buscar());
		intercambiar = fragmentView.findViewById(R.id.intercambiar);
		intercambiar.setOnClickListener(v -> invertir());
		imagendestino = fragmentView.findViewById(R.id.imagendestino);
		imagendestino.setOnClickListener(v -> lista_destino());
		imagenorigen = fragmentView.findViewById(R.id.imagenorigen);
		imagenorigen.setOnClickListener(v -> lista_origen());
		
		return fragmentView;
	}
	
	/**
	 * Swaps the two fields, appending a space to non-empty text that is not "my location" and has
	 * none yet; origin "Rambla" and destination "Estacio" become origin "Estacio " and destination
	 * "Rambla ". campo_destino holds the old origin and campo_origen the old destination.
	 */
	public void invertir(){
		
		String campo_destino = origen.getText().toString();
		String campo_origen = destino.getText().toString();
		
		if (campo_origen.equals("")){
			origen.setText(destino.getText().toString());
		}else{
			if (campo_origen.equals(getResources().getString(R.string.miubicacion)) || campo_origen.endsWith(" ")){
				origen.setText(destino.getText().toString());
			}else{
				origen.setText(destino.getText().toString()+" ");
			}
		}
		// An empty old origin is copied over unchanged, which clears the destination.
		if (campo_destino.equals("")){
			destino.setText(campo_destino);
		}else{
			if (campo_destino.equals(getResources().getString(R.string.miubicacion)) || campo_destino.endsWith(" ")){
				destino.setText(campo_destino);
			}else{
				destino.setText(campo_destino+" ");
			}
		}
	}
	
	public void lista_destino(){
		
		final String[] Sugerencias = getResources().getStringArray(R.array.sugerencias);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.lugardestino)+":");
		builder.setIcon(R.drawable.logomataro);

		// Entry 0 is written unchanged and every other entry with a trailing space, which enArray
		// and coordenadas strip again before comparing.
		builder.setItems(Sugerencias, (dialog, item) -> {
			if (item!=0){
				destino.setText(Sugerencias[item]+" ");
			}else{
				destino.setText(Sugerencias[item]);
			}
		}); 
		Dialog dialog = builder.show();
		// The title view belongs to the platform dialog layout, so its id is looked up by name,
		// and it can only be found once show() has built the dialog.
		int titleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		TextView tv = dialog.findViewById(titleId);

		//Nuevo id color
		int color = getResources().getColor(R.color.mataro_azul);
		tv.setTextColor(color); 
	}
	
	/**
	 * Works like lista_destino but fills the origin field and uses the origin title.
	 */
	public void lista_origen(){
		
		final String[] Sugerencias = getResources().getStringArray(R.array.sugerencias);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.lugarorigen)+":");
		builder.setIcon(R.drawable.logomataro);
		builder.setItems(Sugerencias, (dialog, item)  -> {
            if (item!=0){
				origen.setText(Sugerencias[item]+" ");
			}else{
				origen.setText(Sugerencias[item]);
			}
		});
		Dialog dialog = builder.show();
		int titleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		TextView tv = dialog.findViewById(titleId);

		//Nuevo id color
		int color = getResources().getColor(R.color.mataro_azul);
		tv.setTextColor(color);
	}
	
	/**
	 * Tells whether campo needs no new history entry: true for the "my location" text, for any
	 * suggestion after trimming both sides, and for an exact match in frecuentes. For example
	 * "Rambla " matches a suggestion "Rambla" but not a history entry "Rambla".
	 */
	public boolean enArray(String campo, String[] frecuentes){
		
		if(campo.equals(getResources().getString(R.string.miubicacion))){
			return true;
		}else{
			String[] Sugerencias = getResources().getStringArray(R.array.sugerencias);
			String campoRecortado = campo.trim();
			for(String sugerencia : Sugerencias){
				if (campoRecortado.equals(sugerencia.trim())){
					return true;
				}
			}
			for(String frecuente : frecuentes){
				if (campo.equals(frecuente)){
					return true;
				}
			}
			return false;
		}
	}

	public void buscar() {

		String campo1 = origen.getText().toString();
		String campo2 = destino.getText().toString();
		
		// A non-empty, new field goes to the front of its history before any validation, so even a
		// rejected pair, such as two equal fields, is recorded; join puts the new value first and
		// addFrecuentesComoLlegar keeps the first three.
		String[] favoritas1 = getFrecuentesComoLlegar("origen", false);
		// An empty field is not recorded, so it takes no place in the history.
		if(!campo1.equals("") && !enArray(campo1, favoritas1)){
			addFrecuentesComoLlegar("origen",join(new String[]{campo1}, favoritas1));
		}
		String[] favoritas2 = getFrecuentesComoLlegar("destino", false);

        if(!campo2.equals("") && !enArray(campo2, favoritas2)){
            addFrecuentesComoLlegar("destino",join(new String[]{campo2}, favoritas2));
        }

		//Limitar cadena de texto
		if (campo1.length()>100) campo1 = campo1.substring(0,100);
		if (campo2.length()>100) campo2 = campo2.substring(0,100);

		if (campo1.equals("") || campo2.equals("")) {
			BratevioUtils.alert(R.string.aviso, getResources().getString(R.string.direcciones), getActivity());
		}else{
			if (campo1.equals(campo2)){
				BratevioUtils.alert(R.string.error, getResources().getString(R.string.direccionesIguales), getActivity());
			}else{
				
				// With "my location" as origin the resolved destination is passed plain; with it
				// as destination the resolved origin is passed with a "**" prefix, the only
				// difference between the two Localizar calls.
				if (campo1.equals(getResources().getString(R.string.miubicacion)) || campo2.equals(getResources().getString(R.string.miubicacion))){
					if(campo1.equals(getResources().getString(R.string.miubicacion))){
						String parada = coordenadas(campo2);
						new Localizar(requireActivity(), "ComoLlegar", parada, true, principalActivity);
					}else{
						if (campo2.equals(getResources().getString(R.string.miubicacion))){
							String parada = coordenadas(campo1);
							new Localizar(requireActivity(), "ComoLlegar", "**" + parada, true, principalActivity);
						}
					}
				}else{
					String strorigen = coordenadas(campo1);
					String strdestino = coordenadas(campo2);
					
					// Both ends go into a Google Maps directions URL with transit options and a
					// fixed map centre and zoom; setClassName targets the Maps app directly
					// instead of letting the system pick a handler.
					Intent intent = new Intent(Intent.ACTION_VIEW,
			                  Uri.parse("http://maps.google.com/maps?saddr="+strorigen+"&daddr="+strdestino+"&dirflg=r&view=text&t=m&lci=transit&ll=41.547966,2.108675&z=14"));
					intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
					
					startActivity(intent);	
				}
			}

		}
	}

    //Unir dos lista de arrays de strings
    String[] join(String[] A, String[] B) {
        // Returns A's elements followed by B's; buscar uses it to put the newest entry ahead of
        // the stored history.
        List<String> list= new ArrayList<>(A.length + B.length);
        Collections.addAll(list, A);
        Collections.addAll(list, B);
        return list.toArray(new String[list.size()]);
    }
	
	/**
	 * Turns a place into what the route search receives: text matching a suggestion after trimming
	 * returns the entry at the same index of sugerencias_coords, so the two arrays must stay
	 * parallel, and anything else becomes the text plus ", Mataro". For example an unmatched
	 * "Calle Nueva " returns "Calle Nueva , Mataro".
	 */
	public String coordenadas(String direccion){
		
		String[] Sugerencias = getResources().getStringArray(R.array.sugerencias);
		String[] sugerencias_coords = getResources().getStringArray(R.array.sugerencias_coords);
		String direccionRecortada = direccion.trim();
		for(int i=0; i < Sugerencias.length; i++){
			if (direccionRecortada.equals(Sugerencias[i].trim())){
				return sugerencias_coords[i];
			}
		}
		
		return direccion+", Mataro";	
	}
	
	/**
	 * Overwrites key with at most the first three entries joined by "|", and an empty array stores
	 * "". A new "D" joined before stored "A|B|C" gives D, A, B, C and is saved as "D|A|B".
	 * commit() writes synchronously.
	 */
	public void addFrecuentesComoLlegar(String key, String[] frecuentes){
		
		SharedPreferences settings = requireActivity().getSharedPreferences("MataroBus", Context.MODE_PRIVATE); 
		   
		SharedPreferences.Editor editor = settings.edit();

        String datos_guardados = "";
        int i = 0;

        while(i < frecuentes.length && i < 3){
            if (datos_guardados.equals("")){
                datos_guardados= frecuentes[i];
            }else{
                datos_guardados+= "|" + frecuentes[i];
            }

            i++;
        }

		editor.putString(key,datos_guardados);
		editor.commit();
	}
	
	/**
	 * Reads key back by splitting on "|"; a missing key yields "" and so an empty array. With
	 * miubic true the "my location" text takes index 0 and the stored entries follow, making the
	 * array one longer than the token count.
	 */
	public String[] getFrecuentesComoLlegar(String key, boolean miubic){
		
		SharedPreferences settings = requireActivity().getSharedPreferences("MataroBus", Context.MODE_PRIVATE); 
		String listafavoritas = settings.getString(key,"");
		
		StringTokenizer st = new StringTokenizer(listafavoritas,"|");
		
		String[] listado;
		int i=0;
		if (miubic){
			listado= new String[st.countTokens()+1];	
			listado[0] = getResources().getString(R.string.miubicacion);
			i=1;
		}else{
			listado= new String[st.countTokens()];
		}
		
		while (st.hasMoreTokens()) {
			listado[i] = st.nextToken();
			i++;
		}

		return listado;
	}
}
