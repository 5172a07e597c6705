package com.bratevio.matarobus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.InfoLineas.InfoLineas_LineasActivityFragment;
import com.bratevio.matarobus.utils.Localizar;

/**
 * Service info: leads to the line information or, once a position is chosen, to the points of
 * sale near it.
 */
public class InformacionServicio_SeleccionFragment extends Fragment {
	public static String TAG = "InformacionServicio_SeleccionFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_informacion_servicio, container, false);
		// The root takes the taps, so they don't reach home underneath.
		fragmentView.setClickable(true);
		fragmentView.setOnClickListener(view -> {
		});

		PrincipalActivity principalActivity = (PrincipalActivity) requireActivity();
		principalActivity.cabecera.setText(R.string.infolineas);
		principalActivity.cabecera.setBackgroundColor(getResources().getColor(R.color.infoservicio));
		principalActivity.cabecera.setVisibility(View.VISIBLE);

		fragmentView.findViewById(R.id.lineasview).setOnClickListener(view ->
				principalActivity.transitionToFragment(InfoLineas_LineasActivityFragment.class.getName(), InfoLineas_LineasActivityFragment.TAG));
		fragmentView.findViewById(R.id.puntosventaview).setOnClickListener(view ->
				new Localizar(principalActivity, "PuntosRecarga", "", false, principalActivity));
		return fragmentView;
	}
}
