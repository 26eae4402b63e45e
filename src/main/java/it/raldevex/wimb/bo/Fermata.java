package it.raldevex.wimb.bo;

/**
 * Una fermata dell'autobus: numero, descrizione, ubicazione e coordinate. Gson la salva cosi' com'e' nelle
 * SharedPreferences, sia in rubrica sia nell'elenco fermate.
 */
public class Fermata {

    private String numero;
    private String descrizione;
    private String ubicazione;
    private double latitudine;
    private double longitudine;

    public Fermata(String numero, String descrizione, String ubicazione, double latitudine, double longitudine) {
        this.numero = numero;
        this.descrizione = descrizione;
        this.ubicazione = ubicazione;
        this.latitudine = latitudine;
        this.longitudine = longitudine;
    }

    public String getNumero() {
        return numero;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getUbicazione() {
        return ubicazione;
    }

    public double getLatitudine() {
        return latitudine;
    }

    public double getLongitudine() {
        return longitudine;
    }
}
