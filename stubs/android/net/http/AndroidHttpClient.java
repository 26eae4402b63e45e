/*
 * Stand-in for Android's legacy android.net.http.AndroidHttpClient, which no served package holds
 * (Robolectric's android-all 15 lacks it). Only the members that the app calls; the requests are
 * handed on to Apache httpclient 4.5, over plain http alone: under Robolectric, android-all's own
 * org.apache.http.conn.ssl classes stand before httpclient's, whose TLS factory then can't start.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AndroidHttpClient {

    private final String userAgent;
    private final HttpParams params = new BasicHttpParams();
    private CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /** The timeouts set here (0: none) apply to the requests executed afterwards. */
    public HttpParams getParams() {
        return params;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(HttpConnectionParams.getConnectionTimeout(params))
                .setSocketTimeout(HttpConnectionParams.getSoTimeout(params))
                .build();
        BasicHttpClientConnectionManager connections = new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        client = HttpClients.custom().setUserAgent(userAgent).setDefaultRequestConfig(config)
                .setConnectionManager(connections).build();
        return client.execute(request);
    }

    public void close() {
        try {
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
