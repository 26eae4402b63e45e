package it.raldevex.wimb.bo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 
 * Classe con metodi di supporto generici.
 * 
 */
public class Utils {
    /** Buffer delle operazioni di lettura input stream. */
    public static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Usata per determinare se due valori float possono essere considerati uguali. Infatti, due valori float molto
     * piccoli molto spesso non possono essere confrontati nel modo esatto con l'operatore == ma ne con il metodo
     * equals. Se lo scarto tra i due valori e' minore del FLOAT_EQUALITY_DELTA i valori possono essere considerati
     * identici.
     */
    private static final float FLOAT_EQUALITY_DELTA = 0.00001f;

    /**
     * Verifica che una stringa sia null oppure vuota.
     * 
     * @param s
     *            la stringa da verificare
     * @return se s e' null oppure vuota
     */
    public static boolean isNullOrEmpty(String s) {
        // A string made only of spaces is not considered empty.
        return s == null || "".equals(s);
    }

    /**
     * Converte un InputStream in UTF-8 String, usando un IO_BUFFER_SIZE per il trasferimento.
     * 
     * @param inputStream
     *            l'InputStream
     * @return String il contenuto di inputStream in UTF-8 String
     * @throws UnsupportedEncodingException
     *             se la codifica UTF-8 non sia supportata
     * @throws IOException
     *             se dovessero venire fuori problemi di lettura da InputStream
     */
    public static String convertInputStreamToStringUTF8(InputStream inputStream) throws UnsupportedEncodingException,
            IOException {

        return new String(convertInputStramToByteArray(inputStream), "UTF-8");
    }

    /**
     * Utilizza un buffer di dimensione IO_BUFFER_SIZE per convertire un InputStream in un byte[] array.
     * 
     * @param inputStream
     *            l'input stream da convertire
     * @return byte[] l'array conteneto i dati dell'inputStream
     * @throws IOException
     *             se dovessero venire fuori problemi di lettura da InputStream
     */
    public static byte[] convertInputStramToByteArray(InputStream inputStream) throws IOException {
        // The stream is never closed here, so closing it is the caller's job. The whole content is
        // held in memory.
        final InputStream in = new BufferedInputStream(inputStream, IO_BUFFER_SIZE);
        final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        final OutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);

        copy(in, out);
        // The flush is required. Without it, bytes still held in the BufferedOutputStream buffer
        // would be missing from toByteArray(); for example, a 10-byte stream would give an empty
        // array.
        out.flush();

        return dataStream.toByteArray();
    }

    /**
     * Copia i byte da in a out.
     * 
     * @param in
     *            l'InputStream
     * @param out
     *            l'OutputStream
     * @throws IOException
     *             se in o out lanciano una eseccezione
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        // read returns -1 only at end of stream. Only the first read bytes of the buffer are
        // written on each pass.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Determina se il dispositivo e' connesso o meno alla rete.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Any parse failure, including null or "abc", returns defaultValue and prints the stack trace.
     * For example, ("1.5", 0) returns 1.5 and ("x", 0) returns 0.
     */
    public static double tryParseDouble(final String d, double defaultValue) {
        try {
            defaultValue = Double.parseDouble(d);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Determina se due valori float possono essere considerati uguali. Infatti, due valori float molto piccoli molto
     * spesso non possono essere confrontati nel modo esatto con l'operatore == ma nemmeno con il metodo equals. Se lo
     * scarto tra i due valori e' minore del FLOAT_EQUALITY_DELTA i valori possono essere considerati identici.
     * 
     * @param a
     *            il primo valore da confrontare
     * @param b
     *            il secondo valore da confrontare
     * @return true se e solo se i due valori float passati possono essere consiederati uguali
     */
    public static boolean areFloatsEquals(float a, float b) {
        // The tolerance is absolute and the comparison is strict. For example, 1.0f and 1.000005f
        // are equal, while 1.0f and 1.00002f are not. Near 100000f adjacent floats differ by about
        // 0.0078, so only identical values are equal there. NaN is never equal to anything.
        return (Math.abs(a - b) < FLOAT_EQUALITY_DELTA);
    }
}
