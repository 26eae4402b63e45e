package it.raldevex.wimb.bo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host, against the TPER stand-in: launches the manifest's
 * launcher activity as Android would, waits for the stop list, and saves the screen (with the guide
 * when it shows) to target/screen.png. With -Dfermata=N (and -Dlinea=L) it closes the guide, asks
 * for the next arrivals and prints them. Not a test: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTest.puntaAlSostitutoTper();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        AppTest.aspetta(10, () -> SharedPreferencesController.getElencoFermateLastSyncTime(activity) > 0);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        Dialog guida = ShadowDialog.getLatestDialog();
        String fermata = System.getProperty("fermata");
        if (fermata != null) {
            guida.dismiss();
            ((TextView) activity.findViewById(R.id.editTextNumFermata)).setText(fermata);
            ((TextView) activity.findViewById(R.id.editTextNumLinea)).setText(System.getProperty("linea", ""));
            activity.findViewById(R.id.btnGetNextArrivals).performClick();
            final TextView previsioni = (TextView) activity.findViewById(R.id.textViewPrevisioni);
            AppTest.aspetta(10, () -> previsioni.length() > 0);
            System.out.println("Fermata " + fermata + ":\n" + previsioni.getText());
        }

        View schermo = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        schermo.draw(canvas);
        if (guida.isShowing()) {
            View finestra = guida.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((schermo.getWidth() - finestra.getWidth()) / 2f, (schermo.getHeight() - finestra.getHeight()) / 2f);
            finestra.draw(canvas);
        }
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Saved target/screen.png");
    }
}
