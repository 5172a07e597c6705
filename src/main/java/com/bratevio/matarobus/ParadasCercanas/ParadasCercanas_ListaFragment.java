/*
 * Shows the nearby stops held by the main activity as a list. Each row has the stop's name, its
 * distance in whole metres and one coloured icon for each connecting line. Tapping a row opens
 * that stop's sheet. The list reads the stops from principalActivity.getParadas() when the view is
 * created and does not fetch them itself. A tap stores the chosen stop in
 * principalActivity.paradaseleccionada before the sheet fragment is added.
 */
package com.bratevio.matarobus.ParadasCercanas;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bratevio.matarobus.InfoLineas.FichaParada_ActivityFragment;
import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Parada;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class ParadasCercanas_ListaFragment extends Fragment{
    static String TAG = "ParadasCercanas_ListaFragment";
    View fragmentView;
    PrincipalActivity principalActivity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_paradas_list, container, false);
        fragmentView.setClickable(true);
        fragmentView.setOnClickListener(v -> {
            //Evitar pulsar cosas por debajo
        });
        // requireActivity throws if the fragment is not attached, and the cast means this fragment
        // works only inside PrincipalActivity.
        principalActivity = (PrincipalActivity) this.requireActivity();

        // A screen view is sent each time the view is created, so every return to the list counts
        // again.
        Tracker mTracker = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
        mTracker.setScreenName("ParadasCercanasLista");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        ListView listview = fragmentView.findViewById(R.id.listview);
        try {
            // With no stored stops no adapter is set and the list stays empty. Any exception while
            // building the adapter is logged and the view is still returned.
            if (principalActivity.getParadas() != null) {
                final CustomAdapter Adapter = new CustomAdapter(getActivity(), R.layout.custom_row_view_paradas_cercanas, principalActivity.getParadas());
                listview.setAdapter(Adapter);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return fragmentView;
    }

    /**
     * Adapter over the list instance passed in, so rows read the activity's stops by position in
     * their stored (distance) order.
     */
    private class CustomAdapter extends ArrayAdapter<Parada> {
        private ArrayList<Parada> items;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Parada> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemLayout;
            // Each call inflates a new row, so the icon container filled below always starts empty
            // and icons never pile up from an earlier stop.
            itemLayout = inflater.inflate(R.layout.custom_row_view_paradas_cercanas, parent, false);
            try{
                final Parada parada = items.get(position);

                final TextView nombre = itemLayout.findViewById(R.id.nombre);
                nombre.setText(parada.getNombre());

                final TextView distancia = itemLayout.findViewById(R.id.distancia);
                // The cast truncates rather than rounds: a distance of 152.9 shows as "152"
                // followed by the metres string.
                distancia.setText(((int)parada.getDistancia()) + " " + getResources().getString(R.string.metros));

                itemLayout.setId(parada.getId());

                LinearLayout filtros = itemLayout.findViewById(R.id.filtros);
                // One icon per connection, in list order. A failure on one connection is logged
                // and skips only that icon.
                for(int i = 0; i < parada.getCorrespondencias().size(); i++){
                    try {
                        String correspondencia = parada.getCorrespondencias().get(i);
                        String colorlinea = "#6c3589";
                        // The first line in lineas whose id matches sets the icon colour. If none
                        // matches, the fallback "#6c3589" is used.
                        for (int k = 0; k < principalActivity.lineas.size(); k++) {
                            if(principalActivity.lineas.get(k).getIdLinea().equals(correspondencia)) {
                                colorlinea = principalActivity.lineas.get(k).getColor();
                                break;
                            }
                        }
                        // The icon gets white text, the colour chosen above, and a size of 20 dp
                        // converted to pixels by resize.
                        filtros.addView(principalActivity.generarIconoLinea(correspondencia, "#ffffff", colorlinea, principalActivity.resize(20), ""));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                // The sheet is added on top of the tabs container, not swapped in, so the list
                // stays beneath it.
                itemLayout.setOnClickListener(v -> {
                    principalActivity.paradaseleccionada = parada;
                    Fragment parada_fragment = new FichaParada_ActivityFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_paradas_cercanas_tabs,parada_fragment);
                    transaction.commit();
                });

            }catch(Exception e){
                e.printStackTrace();
            }
            return itemLayout;
        }
    }
}
