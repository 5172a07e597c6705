/*
 * Lists the routes of the line stored in the hosting PrincipalActivity's lineaseleccionada and
 * opens the stop list for whichever route is tapped. On creation it reports a screen view to the
 * activity's analytics tracker, sets the shared header text and colour, and draws the line's icon
 * and coloured name above the list. Each row's click handler writes the chosen route into the
 * activity's trayectoseleccionado and then asks the activity to switch to
 * InfoLineas_ParadasActivityFragment, which is expected to read that field. The fragment therefore
 * needs lineaseleccionada to be set before it is created.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.InfoLineas.InfoLineas_ParadasActivityFragment;
import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Trayecto;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class TiemposLlegada_SeleccionTrayectoFragment extends Fragment {
    public static String TAG = "TiemposLlegada_SeleccionTrayectoFragment";
    PrincipalActivity principalActivity;
    View fragmentView;
    ListView listatrayectos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_seleccion_trayecto, container, false);
        //consumir taps
        fragmentView.setClickable(true);
        // An empty listener is enough: once a click listener is set, the root view handles the tap
        // itself, so the tap is not passed to whatever lies underneath.
        fragmentView.setOnClickListener(view -> {

        });
        // requireActivity throws if the fragment is not attached, and the cast assumes the host is
        // always a PrincipalActivity.
        principalActivity = (PrincipalActivity) requireActivity();
        Tracker tracker = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
        tracker.setScreenName("InformacionLineasTrayectos");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        principalActivity.cabecera.setText(R.string.tiemposllegada);
        principalActivity.cabecera.setBackgroundColor(getResources().getColor(R.color.tiemposllegada));
        principalActivity.cabecera.setVisibility(View.VISIBLE);
        listatrayectos = fragmentView.findViewById(R.id.listatrayectos);

        LinearLayout icono = fragmentView.findViewById(R.id.icono);
        TextView tv = fragmentView.findViewById(R.id.nombre);
        icono.addView(principalActivity.generarIconoLinea(principalActivity.lineaseleccionada.getIdLinea(), principalActivity.lineaseleccionada.getFontColor(), principalActivity.lineaseleccionada.getColor(), principalActivity.resize(40), principalActivity.lineaseleccionada.getTipo()));
        tv.setText(principalActivity.lineaseleccionada.getNombre().toUpperCase());
        // Color.parseColor throws IllegalArgumentException if the line's colour string is not a
        // form it accepts, such as "#RRGGBB".
        tv.setTextColor(Color.parseColor(principalActivity.lineaseleccionada.getColor()));

        // Linea.getTrayectos never returns null, so a line without routes just gives an empty
        // list.
        CustomAdapter adapter = new CustomAdapter(principalActivity,  R.layout.custom_row_view_infotrayectos, principalActivity.lineaseleccionada.getTrayectos());
        listatrayectos.setAdapter(adapter);
        return fragmentView;
    }

    /**
     * Binds each Trayecto to a row showing its upper-cased name and attaches the selection
     * handler.
     */
    private class CustomAdapter extends ArrayAdapter<Trayecto> {

        private ArrayList<Trayecto> items;
        private LayoutInflater inflater = null;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Trayecto> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            // The inflater comes from the activity rather than from the context argument, although
            // both are the same PrincipalActivity here.
            inflater = (LayoutInflater) principalActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored; with a null
            // parent, the root's layout attributes from the XML are not applied.
            View v = inflater.inflate(R.layout.custom_row_view_infotrayectos, null);
            // If binding fails, the trace is printed and the inflated row is still returned,
            // without text or click handler.
            try {
                final Trayecto item = items.get(position);
                TextView tv = v.findViewById(R.id.nombre);
                tv.setText(item.getNombre().toUpperCase());
                v.setOnClickListener(view -> {
                    // The selection must be stored before the transition, because the next
                    // fragment takes its route from this activity field.
                    principalActivity.trayectoseleccionado = item;
                    principalActivity.transitionToFragment(InfoLineas_ParadasActivityFragment.class.getName(), InfoLineas_ParadasActivityFragment.TAG);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }
    }

}
