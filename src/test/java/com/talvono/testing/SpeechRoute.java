/*
 * The first call to to() installs a JVM-wide https handler, and every call sets the base URL that
 * the handler reads from a volatile field. Handler opens a plain connection to that base plus the
 * request's path and query. It returns an HttpsURLConnection that passes each overridden call on
 * to that connection.
 */
package com.talvono.testing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

/**
 * Test routing: the app's https requests to the Azure speech host go, as plain http, to the
 * stand-in cloud server, which answers the speech call; any other https host is unknown (no
 * network in tests). Installed once per JVM (URL's stream handler factory).
 */
public final class SpeechRoute {
    private static final String SPEECH_HOST = "eastasia.tts.speech.microsoft.com";
    /**
     * This stays null until the first to(), so it also marks whether the factory is installed;
     * URL.setURLStreamHandlerFactory throws an Error if it is called a second time in one JVM.
     */
    private static volatile String sBaseUrl;

    private SpeechRoute() {
    }

    public static synchronized void to(String baseUrl) {
        if (sBaseUrl == null) {
            // Returning null for every other protocol leaves those protocols to the JDK's built-in
            // handlers, so the http connection opened below still works.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        }
        sBaseUrl = baseUrl;
    }

    private static class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            // Only the host is compared; the port and the rest of the original URL are not
            // checked.
            if (!SPEECH_HOST.equals(url.getHost())) {
                throw new UnknownHostException(url.getHost());
            }
            HttpURLConnection http = (HttpURLConnection) new URL(sBaseUrl + url.getFile()).openConnection();
            // Any call that is not overridden below stays on this wrapper and never reaches the
            // http connection.
            return new HttpsURLConnection(url) {
                @Override public void setRequestMethod(String method) throws ProtocolException { http.setRequestMethod(method); }
                @Override public void addRequestProperty(String key, String value) { http.addRequestProperty(key, value); }
                @Override public void setChunkedStreamingMode(int chunkLength) { http.setChunkedStreamingMode(chunkLength); }
                @Override public void setConnectTimeout(int timeout) { http.setConnectTimeout(timeout); }
                @Override public void setReadTimeout(int timeout) { http.setReadTimeout(timeout); }
                @Override public void setUseCaches(boolean useCaches) { http.setUseCaches(useCaches); }
                // as on Android, a POST takes a body without setDoOutput
                @Override public OutputStream getOutputStream() throws IOException { http.setDoOutput(true); return http.getOutputStream(); }
                @Override public int getResponseCode() throws IOException { return http.getResponseCode(); }
                @Override public String getResponseMessage() throws IOException { return http.getResponseMessage(); }
                @Override public InputStream getInputStream() throws IOException { return http.getInputStream(); }
                @Override public void connect() throws IOException { http.connect(); }
                @Override public void disconnect() { http.disconnect(); }
                // The underlying connection is plain http with no TLS, so there is no cipher suite
                // or certificate to report.
                @Override public boolean usingProxy() { return false; }
                @Override public String getCipherSuite() { return null; }
                @Override public Certificate[] getLocalCertificates() { return null; }
                @Override public Certificate[] getServerCertificates() { return null; }
            };
        }
    }
}
