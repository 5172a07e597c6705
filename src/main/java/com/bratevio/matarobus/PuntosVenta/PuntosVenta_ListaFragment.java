/*
 * Lists the points of sale already stored in the host activity's puntos_venta list and reports a
 * screen view to analytics each time the view is created. The fragment only reads that shared
 * list, which is filled before this fragment is placed; when it is null the list view gets no
 * adapter. Each row has a Street View button and a directions button that build map intents from
 * the point's coordinates and, for directions, the activity's current position.
 */
package com.bratevio.matarobus.PuntosVenta;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Puntos;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class PuntosVenta_ListaFragment extends Fragment {
    static String TAG = "PuntosVenta_ListaFragment";
    View fragmentView;
    PrincipalActivity principalActivity;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_paradas_list, container, false);

        // Making the root clickable with an empty listener makes it consume taps, so they do not
        // fall through to views lying behind this fragment.
        fragmentView.setClickable(true);
        fragmentView.setOnClickListener(view -> {

        });

        principalActivity =(PrincipalActivity) requireActivity();
        Tracker t = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
        t.setScreenName("PuntosVentaLista");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        ListView listview = fragmentView.findViewById(R.id.listview);
        try{
            if(principalActivity.puntos_venta!=null){
                // The adapter gets the activity's list itself rather than a copy, so rows show
                // whatever that list holds when the list view asks for them.
                CustomAdapter cadapter=new CustomAdapter(getActivity(),R.layout.custom_row_view_puntos_recarga,principalActivity.puntos_venta);
                listview.setAdapter(cadapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragmentView;
    }

    private class CustomAdapter extends ArrayAdapter<Puntos> {
        private LayoutInflater inflater;
        private ArrayList<Puntos> items;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Puntos> objects) {
            super(context, textViewResourceId, objects);
            items=objects;
            inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            // A new row is inflated on every call and convertView is not used, so the listeners
            // set below never carry over from another position.
            View v = inflater.inflate(R.layout.custom_row_view_puntos_recarga,null);
            try{
                // Distance is truncated to whole metres before the unit text is appended: 152.7
                // shows as 152 followed by the localized metres string. If anything here throws,
                // the row is still returned with whatever fields were already set.
                final Puntos p=items.get(position);
                ((TextView) v.findViewById(R.id.titulo)).setText(p.getTitle());
                ((TextView) v.findViewById(R.id.distancia)).setText(((int)p.getDistancia()+" "+ getResources().getString(R.string.metros)));
                ((TextView) v.findViewById(R.id.calle)).setText(p.getDireccion());

                v.findViewById(R.id.street).setOnClickListener(view -> {
                    // Builds a google.streetview URI from the point's latitude and longitude; the
                    // remaining parameters are fixed and the same for every row.
                    String url =
                            "google.streetview:cbll="
                                    + p.getLatitud() + "," + p.getLongitud()
                                    + "&cbp=1,99.56,,1,-5.27&mz=21";
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                });
                v.findViewById(R.id.llegar).setOnClickListener(view -> {
                    String lati = p.getLatitud() + "," + p.getLongitud();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr="
                                    +principalActivity.getLatitud()+","+principalActivity.getLongitud()+
                                    "&daddr="+lati+"&dirflg=w&view=map&t=m"));
                    // Naming the Maps activity explicitly sends the directions URL to that app
                    // instead of letting the system pick a handler; saddr is the activity's
                    // current position and daddr is the point's coordinates.
                    intent.setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity");
                    getContext().startActivity(intent);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return(v);
        }
    }
}
