package com.bratevio.matarobus;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {

    @Test
    public void abreEnInicioConSusCuatroAccesos() {
        PrincipalActivity activity = Robolectric.setupActivity(PrincipalActivity.class);
        int[] accesos = {R.id.infolineasview, R.id.comollegarview, R.id.tiemposllegadaview, R.id.paradascercanasview};
        String[] textos = {"Informació del servei", "Com arribar", "Temps d'arribada", "Parades properes"};
        for (int i = 0; i < accesos.length; i++) {
            LinearLayout acceso = activity.findViewById(accesos[i]);
            assertEquals(View.VISIBLE, acceso.getVisibility());
            assertEquals(textos[i], ((TextView) acceso.getChildAt(0)).getText().toString());
        }
        assertEquals(View.GONE, activity.cabecera.getVisibility());
    }
}
