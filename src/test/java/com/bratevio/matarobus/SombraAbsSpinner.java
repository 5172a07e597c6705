package com.bratevio.matarobus;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's AbsSpinner shadow calls the selection listener at once on every setSelection, even
 * for the position already selected, where Android calls it only when the selection has changed,
 * at the next layout. The hours tab sets the selection from within its listener, so the host keeps
 * Android's rule here (robolectric.properties names this shadow).
 */
@Implements(AbsSpinner.class)
public class SombraAbsSpinner extends ShadowAbsSpinner {
    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(Seleccion.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface Seleccion {
        @Direct
        void setSelection(int position);
    }
}
