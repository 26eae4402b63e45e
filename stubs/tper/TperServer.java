/*
 * Stand-in for the two TPER web services that can't be had here: the open-data stop list
 * (a GET of OpenDataFermate) and HelloBus QueryHellobus (a SOAP POST). A small working
 * replacement on the JDK's own HTTP server, on 127.0.0.1: the stop list is built from
 * fermate.txt, and the next arrivals at a stop are computed from orari.txt and the time now.
 * Run alone from the project's root: java stubs/tper/TperServer.java [port]
 */
package tper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TperServer {

    public static final String ELENCO_FERMATE_PATH = "/web-services/open-data.asmx/OpenDataFermate";
    public static final String HELLOBUS_PATH = "/web-services/hello-bus.asmx";

    private static final String DATI = "stubs/tper/";
    private static final String[] CAMPI_FERMATA = {"codice", "denominazione", "ubicazione", "latitudine", "longitudine"};
    private static final int ARRIVI_MOSTRATI = 4;
    private static final int MINUTI_GIORNO = 24 * 60;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("TPER stand-in: " + base + ELENCO_FERMATE_PATH + " and " + base + HELLOBUS_PATH);
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) and returns it. */
    public static HttpServer start(int port) throws IOException {
        // Binds only to the loopback address, so unlike the public TPER services, which are
        // reached over the internet, this server answers only to clients on the same machine.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ELENCO_FERMATE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                rispondi(exchange, elencoFermate());
            }
        });
        server.createContext(HELLOBUS_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String richiesta = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                rispondi(exchange, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                        + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><QueryHellobusResponse"
                        + " xmlns=\"https://hellobuswsweb.tper.it/web-services/hellobus.asmx\"><QueryHellobusResult>"
                        + prossimiArrivi(campo(richiesta, "fermata"), campo(richiesta, "linea"))
                        + "</QueryHellobusResult></QueryHellobusResponse></soap:Body></soap:Envelope>");
            }
        });
        server.start();
        return server;
    }

    private static String elencoFermate() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewDataSet>\n");
        for (String[] fermata : righe("fermate.txt")) {
            xml.append("  <Table>");
            for (int i = 0; i < CAMPI_FERMATA.length; i++) {
                String testo = fermata[i].replace("&", "&amp;").replace("<", "&lt;");
                xml.append('<').append(CAMPI_FERMATA[i]).append('>').append(testo)
                        .append("</").append(CAMPI_FERMATA[i]).append('>');
            }
            xml.append("</Table>\n");
        }
        return xml.append("</NewDataSet>\n").toString();
    }

    /** The next arrivals at the stop (of that line alone when one is given), from now on, across midnight. */
    private static String prossimiArrivi(String fermata, String linea) throws IOException {
        LocalTime now = LocalTime.now();
        int adesso = now.getHour() * 60 + now.getMinute();
        boolean fermataServita = false;
        List<Map.Entry<Integer, String>> arrivi = new ArrayList<Map.Entry<Integer, String>>();
        for (String[] corsa : righe("orari.txt")) {
            if (!corsa[0].equals(fermata)) {
                continue;
            }
            fermataServita = true;
            if (linea.isEmpty() || corsa[1].equalsIgnoreCase(linea)) {
                int ultima = minuti(corsa[3]);
                if (ultima < minuti(corsa[2])) {
                    ultima += MINUTI_GIORNO;
                }
                for (int t = minuti(corsa[2]); t <= ultima; t += Integer.parseInt(corsa[4])) {
                    int giorno = t % MINUTI_GIORNO;
                    arrivi.add(Map.entry(giorno < adesso ? giorno + MINUTI_GIORNO : giorno, corsa[1]));
                }
            }
        }
        if (!fermataServita) {
            return "TperHellobus: FERMATA " + fermata + " NON GESTITA DAL SERVIZIO HELLOBUS";
        }
        if (arrivi.isEmpty()) {
            return "TperHellobus: LINEA " + linea + " NON GESTITA ALLA FERMATA " + fermata;
        }
        arrivi.sort(Map.Entry.comparingByKey());
        StringBuilder risposta = new StringBuilder("TperHellobus: ");
        for (int i = 0; i < Math.min(ARRIVI_MOSTRATI, arrivi.size()); i++) {
            int t = arrivi.get(i).getKey() % MINUTI_GIORNO;
            risposta.append(i > 0 ? ", " : "").append(String.format("%s %02d:%02d", arrivi.get(i).getValue(), t / 60, t % 60));
        }
        return risposta.toString();
    }

    private static int minuti(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    private static String campo(String richiesta, String nome) {
        Matcher m = Pattern.compile("<" + nome + ">([^<]*)</" + nome + ">").matcher(richiesta);
        return m.find() ? m.group(1).trim() : "";
    }

    private static List<String[]> righe(String file) throws IOException {
        List<String[]> righe = new ArrayList<String[]>();
        for (String riga : Files.readAllLines(Paths.get(DATI + file), StandardCharsets.UTF_8)) {
            if (!riga.isEmpty() && !riga.startsWith("#")) {
                righe.add(riga.split(";"));
            }
        }
        return righe;
    }

    private static void rispondi(HttpExchange exchange, String testo) throws IOException {
        byte[] corpo = testo.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, corpo.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(corpo);
        }
    }
}
