package com.bratevio.matarobus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import servidor.ServidorBus;

/**
 * The start command: Robolectric is the app's host here. It brings up the stubs/ server, launches
 * PrincipalActivity, waits for home's notices, prints what the screen shows and saves a screenshot
 * to target/inicio.png, then stops the server. Run it with: mvn -q test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ServidorBus.arrancar();
        try {
            PrincipalActivity activity = Robolectric.setupActivity(PrincipalActivity.class);
            Esperar.hasta(() -> ((TextView) activity.findViewById(R.id.incidenciastextviewtitle)).length() > 0);
            View pantalla = activity.getWindow().getDecorView();
            System.out.println("Home screen shows:");
            imprimir(pantalla);
            Bitmap captura = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
            pantalla.draw(new Canvas(captura));
            try (FileOutputStream salida = new FileOutputStream("target/inicio.png")) {
                captura.compress(Bitmap.CompressFormat.PNG, 100, salida);
            }
            System.out.println("Screenshot: target/inicio.png");
        } finally {
            ServidorBus.parar();
        }
    }

    private static void imprimir(View vista) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println("  " + ((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
