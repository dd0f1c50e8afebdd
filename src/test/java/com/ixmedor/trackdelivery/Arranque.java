/*
 * Boots the app's launcher activity under Robolectric and prints each visible text on its screen.
 * arranca first stores the server URL, then finds the launcher activity through the package
 * manager, and finally hands the window's root view to imprime. imprime walks the view tree depth
 * first, printing one line per text or hint.
 */
package com.ixmedor.trackdelivery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixmedor.trackdelivery.utils.Configuracion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: the launcher activity that the manifest declares, with the server
 * URL setting pointed at a running stand-in (system property "servidor"), and prints the texts
 * its screen shows. Run it with the README's command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arranca() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saved before the activity is built so that its start-up reads this URL. The local
        // address is used when the "servidor" property is not set.
        new Configuracion(app).setUrlConexion(System.getProperty("servidor", "http://127.0.0.1:8080/soap"));

        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Finds the activity in this package that handles MAIN with the LAUNCHER category.
        ResolveInfo pantalla = app.getPackageManager().resolveActivity(lanzador, 0);
        lanzador.setClassName(app, pantalla.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(pantalla.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before they are printed.
        Activity activity = Robolectric.buildActivity(clase, lanzador).setup().get();

        System.out.println("== " + pantalla.activityInfo.name);
        imprime(activity.getWindow().getDecorView(), "");
    }

    private static void imprime(View vista, String sangria) {
        // A hidden or gone view is skipped together with all of its children.
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextInputLayout is not a TextView, so its hint is printed here, in brackets.
        if (vista instanceof TextInputLayout && ((TextInputLayout) vista).getHint() != null) {
            System.out.println(sangria + "TextInputLayout: [" + ((TextInputLayout) vista).getHint() + "]");
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            // Shown text wins over the hint. An empty field with the hint "Usuario" prints as
            // "[Usuario]", and a view with neither prints nothing.
            String mostrado = texto.getText().length() > 0 ? texto.getText().toString()
                    : texto.getHint() != null ? "[" + texto.getHint() + "]" : "";
            if (!mostrado.isEmpty()) {
                System.out.println(sangria + vista.getClass().getSimpleName() + ": " + mostrado);
            }
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                // Each level of depth adds two spaces of indentation.
                imprime(((ViewGroup) vista).getChildAt(i), sangria + "  ");
            }
        }
    }
}
