/*
 * Lists the stops of the route held in the shared activity's trayectoseleccionado and records an
 * analytics screen view when the view is built. Each row shows one stop name in upper case.
 * Tapping a row stores that stop in the activity's paradaseleccionada and then adds a
 * FichaParada_ActivityFragment into the R.id.fragment_paradas_tabs container. The route must
 * already be selected before this fragment creates its view, because the adapter reads that
 * route's stop list directly.
 */
package com.bratevio.matarobus.InfoLineas;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Parada;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class InfoLineas_ParadasListActivityFragment extends Fragment {
    static String TAG = "InfoLineas_ParadasListActivityFragment";

    PrincipalActivity principalActivity;
    View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_paradas_list, container, false);
        fragmentView.setClickable(true);
        fragmentView.setOnClickListener(v -> {
            // Absorb clicks to avoid touch pass-through.
        });

        // The cast throws ClassCastException unless the host is a PrincipalActivity, which holds
        // the shared selection state and the tracker used here.
        principalActivity=(PrincipalActivity) requireActivity();

        // Get tracker.
        Tracker t = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("InformacionLineasParadas");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        ListView listaparadas=fragmentView.findViewById(R.id.listview);

        // The adapter wraps the route's own stop list, and items in CustomAdapter refers to that
        // same list.
        CustomAdapter adapter = new CustomAdapter(principalActivity, R.layout.custom_row_view_infoparadas, principalActivity.trayectoseleccionado.getParadas());
        listaparadas.setAdapter(adapter);

        return fragmentView;
    }


    /**
     * Builds one row per stop and wires each row's click to select that stop and open its detail
     * fragment.
     */
    private class CustomAdapter extends ArrayAdapter<Parada> {
        private ArrayList<Parada> items;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Parada> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            inflater = (LayoutInflater) principalActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row without a parent, so the row's layout parameters come
            // only from the inflated layout.
            View v = inflater.inflate(R.layout.custom_row_view_infoparadas, null);
            try
            {
                final Parada parada = items.get(position);

                LinearLayout layouttop = v.findViewById(R.id.lineatop);
                LinearLayout layoutbottom = v.findViewById(R.id.lineabottom);

                // The first row gets a white top strip (lineatop) and the last row a white bottom
                // strip (lineabottom). With a single stop, position 0 is also size-1, so that one
                // row gets both.
                if(position == 0){
                    layouttop.setBackgroundColor(Color.WHITE);
                }
                if(position == (items.size() - 1)){
                    layoutbottom.setBackgroundColor(Color.WHITE);
                }

                TextView nombre=v.findViewById(R.id.nombre);
                nombre.setText(parada.getNombre().toUpperCase());

                // The stop is stored before the transaction. The fragment is added over the
                // container rather than replacing it, and no back-stack entry is recorded.
                v.setOnClickListener(view -> {
                    principalActivity.paradaseleccionada = parada;

                    FichaParada_ActivityFragment fichaFragment=new FichaParada_ActivityFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_paradas_tabs, fichaFragment);
                    transaction.commit();
                });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return v;
        }
    }
}
