/*
 * Hosts the stop details for the selected trayecto as three tabs: stop list, passing times and
 * map. It reads lineaseleccionada and trayectoseleccionado from PrincipalActivity, so both must be
 * set before it is shown. They supply the header icon and the trayecto name. Each tab click
 * highlights its own border, greys the other two, and swaps the matching child fragment into the
 * infoparadas container.
 */
package com.bratevio.matarobus.InfoLineas;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;

public class InfoLineas_ParadasActivityFragment extends Fragment {



    public static String TAG = "InfoLineas_ParadasActivityFragment";

    LinearLayout mapa;
    LinearLayout lista;
    LinearLayout horas;
    LinearLayout borderhoras;
    LinearLayout borderlista;
    LinearLayout bordermapa;
    PrincipalActivity principalActivity;
    View fragmentView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        fragmentView = inflater.inflate(R.layout.fragment_paradas_tabs,container,false);
        fragmentView.setClickable(true);
        fragmentView.setOnClickListener(view -> {
            //se consume el click sobre el fragment
        });

        principalActivity = (PrincipalActivity) requireActivity();

        // The tiempos_llegada flag picks the header: arrival-times text and color when set,
        // line-information text and color otherwise.
        if (principalActivity.tiempos_llegada){
            principalActivity.cabecera.setText(R.string.tiemposllegada);
            principalActivity.cabecera.setBackgroundColor(getResources().getColor(R.color.tiemposllegada));
            principalActivity.cabecera.setVisibility(View.VISIBLE);

        }else{
            principalActivity.cabecera.setText(R.string.infolineas);
            principalActivity.cabecera.setBackgroundColor(getResources().getColor(R.color.infoservicio));
            principalActivity.cabecera.setVisibility(View.VISIBLE);
        }

        borderlista =fragmentView.findViewById(R.id.borderlista);
        borderhoras =fragmentView.findViewById(R.id.borderhoras);
        bordermapa =fragmentView.findViewById(R.id.bordermapa);


        lista = fragmentView.findViewById(R.id.lista);
        horas = fragmentView.findViewById(R.id.horas);
        mapa = fragmentView.findViewById(R.id.mapa);

        LinearLayout icono =fragmentView.findViewById(R.id.icono);
        TextView nombre =fragmentView.findViewById(R.id.nombre);

        // The icon is built the same way as in the line list rows, with the same resize(40) size.
        icono.addView(principalActivity.generarIconoLinea(principalActivity.lineaseleccionada.getIdLinea(),principalActivity.lineaseleccionada.getFontColor(),principalActivity.lineaseleccionada.getColor(),principalActivity.resize(40),principalActivity.lineaseleccionada.getTipo()));
        nombre.setText(principalActivity.trayectoseleccionado.getNombre().toUpperCase());
        // The text is the trayecto's name, but its color comes from the line.
        nombre.setTextColor(Color.parseColor(principalActivity.lineaseleccionada.getColor()));

        // Highlights the list tab up front; the click at the end repeats this and also loads the
        // list content.
        borderlista.setBackgroundColor(getResources().getColor(R.color.mataro_azul));

        mapa.setClickable(true);
        lista.setClickable(true);
        horas.setClickable(true);

        lista.setOnClickListener(vista -> {
            borderlista.setBackgroundColor(getResources().getColor(R.color.mataro_azul));
            borderhoras.setBackgroundColor(getResources().getColor(R.color.background_material_light));
            bordermapa.setBackgroundColor(getResources().getColor(R.color.background_material_light));
            // The child fragment manager keeps each tab's fragment nested inside this one, and
            // replace removes whichever tab was shown before. Every click creates a new instance,
            // even on the tab already open.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.infoparadas,Fragment.instantiate(requireActivity(), InfoLineas_ParadasListActivityFragment.class.getName()) ).commit();

        });

        // The passing-times tab follows the same pattern: highlight its border, grey the others,
        // swap in its fragment.
        horas.setOnClickListener(vista -> {
            borderhoras.setBackgroundColor(getResources().getColor(R.color.mataro_azul));
            borderlista.setBackgroundColor(getResources().getColor(R.color.background_material_light));
            bordermapa.setBackgroundColor(getResources().getColor(R.color.background_material_light));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.infoparadas,Fragment.instantiate(requireActivity(), InfoLineas_ParadasHorasActivityFragment.class.getName())).commit();

        });

        // The map tab follows the same pattern with its own border and fragment.
        mapa.setOnClickListener(vista -> {
            bordermapa.setBackgroundColor(getResources().getColor(R.color.mataro_azul));
            borderlista.setBackgroundColor(getResources().getColor(R.color.background_material_light));
            borderhoras.setBackgroundColor(getResources().getColor(R.color.background_material_light));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.infoparadas,Fragment.instantiate(requireActivity(), InfoLineas_ParadasMapActivityFragment.class.getName())).commit();

        });
        // The list tab's content is shown at the start too.
        lista.callOnClick();
        return fragmentView;
    }
}
