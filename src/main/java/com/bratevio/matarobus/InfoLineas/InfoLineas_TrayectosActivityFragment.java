/*
 * Shows a header for the selected line (lineaseleccionada), with its generated icon and its
 * upper-case name drawn in the line's colour. Below the header it lists that line's routes, and it
 * records a screen view. Tapping a route stores it in the activity's trayectoseleccionado and
 * transitions to InfoLineas_ParadasActivityFragment. The line must be selected before the view is
 * created, because the header and the list both read it.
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

import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Trayecto;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class InfoLineas_TrayectosActivityFragment extends Fragment {
    static String TAG = "InfoLineas_TrayectosActivityFragment";

    PrincipalActivity principalActivity;
    View fragmentView;
    ListView listatrayectos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_list_trayectos, container, false);
        fragmentView.setClickable(true);
        fragmentView.setOnClickListener(v -> {
            // Absorb clicks to avoid touch pass-through.
        });

        listatrayectos=fragmentView.findViewById(R.id.listatrayectos);

        // The cast throws ClassCastException unless the host is a PrincipalActivity, which
        // supplies the tracker, the selected line, the icon builder and the navigation used here.
        principalActivity=(PrincipalActivity) requireActivity();

        // Get tracker.
        Tracker t = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("InformacionLineasTrayectos");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        LinearLayout icono = fragmentView.findViewById(R.id.icono);
        TextView nombre=fragmentView.findViewById(R.id.nombre);

        // The icon is built by the activity from the line's id, font colour, colour and type, at a
        // size of 40 dp converted to pixels. It is then added to the icon container.
        icono.addView(principalActivity.generarIconoLinea(principalActivity.lineaseleccionada.getIdLinea(), principalActivity.lineaseleccionada.getFontColor(), principalActivity.lineaseleccionada.getColor(), principalActivity.resize(40), principalActivity.lineaseleccionada.getTipo()));
        nombre.setText(principalActivity.lineaseleccionada.getNombre().toUpperCase());
        // parseColor throws IllegalArgumentException for a colour string it cannot parse, and
        // nothing here catches it.
        nombre.setTextColor(Color.parseColor(principalActivity.lineaseleccionada.getColor()));

        // The adapter lists the selected line's route list as returned by getTrayectos.
        CustomAdapter adapter = new CustomAdapter(principalActivity, R.layout.custom_row_view_infotrayectos, principalActivity.lineaseleccionada.getTrayectos());
        listatrayectos.setAdapter(adapter);

        return fragmentView;
    }

    private class CustomAdapter extends ArrayAdapter<Trayecto> {
        private ArrayList<Trayecto> items;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Trayecto> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            inflater = (LayoutInflater) principalActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row, so nothing carries over from a previously shown route.
            View v = inflater.inflate(R.layout.custom_row_view_infotrayectos, null);
            try
            {
                final Trayecto trayecto = items.get(position);

                TextView nombre=v.findViewById(R.id.nombre);
                nombre.setText(trayecto.getNombre().toUpperCase());

                // The route is stored before the transition because the stop list and map
                // fragments read trayectoseleccionado when they build their views.
                v.setOnClickListener(v1 -> {
                    principalActivity.trayectoseleccionado = trayecto;
                    principalActivity.transitionToFragment(InfoLineas_ParadasActivityFragment.class.getName(), InfoLineas_ParadasActivityFragment.TAG);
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
