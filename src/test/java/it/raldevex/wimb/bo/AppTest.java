package it.raldevex.wimb.bo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import tper.TperServer;

/** Runs the app against the TPER stand-in of stubs/tper, started once on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String ELENCO_FERMATE_URL = "it.raldevex.wimb.bo.elenco_fermate_url";
    static final String HELLOBUS_URL = "it.raldevex.wimb.bo.hellobus_url";
    private static String tper;

    /** Points both of the app's URLs at the stand-in. */
    static void puntaAlSostitutoTper() throws IOException {
        if (tper == null) {
            tper = "http://127.0.0.1:" + TperServer.start(0).getAddress().getPort();
        }
        System.setProperty(ELENCO_FERMATE_URL, tper + TperServer.ELENCO_FERMATE_PATH);
        System.setProperty(HELLOBUS_URL, tper + TperServer.HELLOBUS_PATH);
    }

    /** A URL of the stand-in that answers 404. */
    static String urlAssente() {
        return tper + "/assente";
    }

    @Before
    public void setUp() throws IOException {
        puntaAlSostitutoTper();
        // The tasks do their background work on the test's thread; idle() then delivers onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static WIMBBolognaActivity avviaApp() {
        return Robolectric.buildActivity(WIMBBolognaActivity.class).setup().get();
    }

    static void scrivi(EditText campo, String testo) {
        campo.setText(testo);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, for at most the given seconds (tasks on their own threads). */
    static void aspetta(int secondi, BooleanSupplier condizione) throws InterruptedException {
        for (int i = 0; i < secondi * 10 && !condizione.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
    }
}
