package com.talvono.restful;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.facebook.stetho.urlconnection.ByteArrayRequestEntity;
import com.facebook.stetho.urlconnection.SimpleRequestEntity;
import com.facebook.stetho.urlconnection.StethoURLConnectionManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A {@link BaseHttpStack} based on {@link HttpURLConnection}, reporting its traffic to Stetho.
 */
public class StethoVolleyHurlStack extends BaseHttpStack {
    /**
     * An interface for transforming URLs before use.
     */
    public interface UrlRewriter {
        /**
         * Returns a URL to use instead of the provided one, or null to indicate
         * this URL should not be used at all.
         */
        String rewriteUrl(String originalUrl);
    }

    /**
     * Start of the 1xx status range, whose responses carry no body.
     */
    private static final int HTTP_CONTINUE = 100;

    private final HurlStack.UrlRewriter mUrlRewriter;
    private final SSLSocketFactory mSslSocketFactory;

    /**
     * No URL rewriting, and HTTPS uses the platform's default socket factory.
     */
    public StethoVolleyHurlStack() {
        this(null);
    }

    /**
     * @param urlRewriter Rewriter to use for request URLs
     */
    public StethoVolleyHurlStack(HurlStack.UrlRewriter urlRewriter) {
        this(urlRewriter, null);
    }

    /**
     * @param urlRewriter Rewriter to use for request URLs
     * @param sslSocketFactory SSL factory to use for HTTPS connections
     */
    public StethoVolleyHurlStack(HurlStack.UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        mUrlRewriter = urlRewriter;
        mSslSocketFactory = sslSocketFactory;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        final String identifier = "TenoRequest:" + System.currentTimeMillis();
        // A fresh manager per call keeps each exchange's Stetho report separate. It expects
        // preConnect before postConnect.
        final StethoURLConnectionManager connectionManager = new StethoURLConnectionManager(identifier);

        try {
            String url = request.getUrl();
            final HashMap<String, String> map = new HashMap<String, String>();
            map.putAll(request.getHeaders());  // 1. default headers from getHeader()
            map.putAll(additionalHeaders);  // 2. additional headers -> put them to headers from step 1.
            if (mUrlRewriter != null) {  // maybe null
                String rewritten = mUrlRewriter.rewriteUrl(url);
                // A null rewrite blocks the request. The IOException thrown here is also reported
                // to Stetho by the catch below.
                if (rewritten == null) {
                    throw new IOException("URL blocked by rewriter: " + url);
                }
                url = rewritten;
            }

            URL parsedUrl = new URL(url);
            HttpURLConnection connection = openConnection(parsedUrl, request);
            // Headers must be added before setConnectionParametersForRequest. Writing a body opens
            // the connection, and HttpURLConnection rejects request properties after that.
            for (String headerName : map.keySet()) {
                connection.addRequestProperty(headerName, map.get(headerName));
            }
            // Sets the method and, where a body exists, writes it. This must come before
            // getResponseCode, which sends the request.
            setConnectionParametersForRequest(connectionManager, connection, request);
            // Initialize HttpResponse with data from the HttpURLConnection.
            int responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code could not be retrieved.
                // Signal to the caller that something was wrong with the connection.
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            // Runs only once a valid status code is known.
            postConnect(connectionManager);
            // HEAD, 1xx, 204 and 304 responses return headers only, with no stream.
            if (!hasResponseBody(request.getMethod(), responseCode)) {
                return new HttpResponse(responseCode, convertHeaders(connection.getHeaderFields()));
            }

            InputStream inputStream = inputStreamFromConnection(connection);
            // The wrapped stream lets Stetho record the body as Volley reads it.
            inputStream = connectionManager.interpretResponseStream(inputStream);
            return new HttpResponse(responseCode, convertHeaders(connection.getHeaderFields()),
                    connection.getContentLength(), inputStream);
        } catch (IOException e) {
            connectionManager.httpExchangeFailed(e);
            throw e;
        }
    }

    /**
     * Create an {@link HttpURLConnection} for the specified {@code url}.
     */
    protected HttpURLConnection createConnection(URL url) throws IOException {
        // Overridable hook for tests or custom connection types.
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Apply the global HttpURLConnection.setFollowRedirects() setting to this connection.
        urlConnection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return urlConnection;
    }

    /**
     * Opens an {@link HttpURLConnection} with parameters.
     * @return an open connection
     */
    private HttpURLConnection openConnection(URL url, Request<?> request) throws IOException {
        HttpURLConnection connection = createConnection(url);
        // Volley's per-request timeout, in milliseconds, applies separately to connecting and to
        // each read.
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        // HttpURLConnection's own response cache is bypassed, so caching is left to the Volley
        // queue's cache.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // use caller-provided custom SslSocketFactory, if any, for HTTPS
        if ("https".equals(url.getProtocol()) && mSslSocketFactory != null) {
            ((HttpsURLConnection)connection).setSSLSocketFactory(mSslSocketFactory);
        }
        return connection;
    }

    /**
     * Maps Volley's method int to the HTTP verb. Methods without a body report to Stetho with a
     * null entity. An unknown int throws IllegalStateException.
     */
    static void setConnectionParametersForRequest(StethoURLConnectionManager connectionManager,
                                                  HttpURLConnection connection, Request<?> request) throws IOException, AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // If the request's post body is null, then the assumption is that the request is
                // GET.  Otherwise, it is assumed that the request is a POST.
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    connection.setRequestMethod("POST");
                    addBody(connectionManager, connection, request, postBody);
                }
                break;
            case Request.Method.GET:
                // Not necessary to set the request method because connection defaults to GET but
                // being explicit here.
                connection.setRequestMethod("GET");
                preConnect(connectionManager, connection, null);
                break;
            case Request.Method.DELETE:
                connection.setRequestMethod("DELETE");
                preConnect(connectionManager, connection, null);
                break;
            case Request.Method.POST:
                connection.setRequestMethod("POST");
                addBodyIfExists(connectionManager, connection, request);
                break;
            case Request.Method.PUT:
                connection.setRequestMethod("PUT");
                addBodyIfExists(connectionManager, connection, request);
                break;
            case Request.Method.HEAD:
                connection.setRequestMethod("HEAD");
                preConnect(connectionManager, connection, null);
                break;
            case Request.Method.OPTIONS:
                connection.setRequestMethod("OPTIONS");
                preConnect(connectionManager, connection, null);
                break;
            case Request.Method.TRACE:
                connection.setRequestMethod("TRACE");
                preConnect(connectionManager, connection, null);
                break;
            case Request.Method.PATCH:
                connection.setRequestMethod("PATCH");
                addBodyIfExists(connectionManager, connection, request);
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * A null body sends no payload and no Content-Type header.
     */
    private static void addBodyIfExists(StethoURLConnectionManager connectionManager,
                                        HttpURLConnection connection, Request<?> request) throws IOException, AuthFailureError {
        byte[] body = request.getBody();
        if (body != null) {
            addBody(connectionManager, connection, request, body);
        }
    }

    /**
     * Order matters here. setDoOutput and the Content-Type header must precede getOutputStream,
     * which connects. preConnect runs first so Stetho sees the request, with a copy of the body,
     * before it is sent.
     */
    private static void addBody(StethoURLConnectionManager connectionManager, HttpURLConnection connection, Request<?> request, byte[] body)
            throws IOException, AuthFailureError {
        // Prepare output. There is no need to set Content-Length explicitly,
        // since this is handled by HttpURLConnection using the size of the prepared
        // output stream.
        connection.setDoOutput(true);
        connection.addRequestProperty("Content-Type", request.getBodyContentType());

        preConnect(connectionManager, connection, new ByteArrayRequestEntity(body));
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.write(body);
        out.close();
    }

    /**
     * Each value of a multi-valued header becomes its own Header. For example, Set-Cookie with
     * values [a, b] yields two entries, both named Set-Cookie.
     */
    static List<Header> convertHeaders(Map<String, List<String>> responseHeaders) {
        List<Header> headerList = new ArrayList<>(responseHeaders.size());

        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            // HttpUrlConnection includes response headers with a null key for the status line;
            // those are dropped here.
            if (entry.getKey() != null) {
                for (String v : entry.getValue()) {
                    headerList.add(new Header(entry.getKey(), v));
                }
            }
        }
        return headerList;
    }

    /**
     * Initializes an {@link InputStream} from the given {@link HttpURLConnection}.
     *
     * @return the response stream, or the error stream if the response stream could not be opened
     */
    private static InputStream inputStreamFromConnection(HttpURLConnection connection) {
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            // getInputStream throws for error statuses such as 404 or 500. The body of those
            // responses is read from the error stream instead.
            inputStream = connection.getErrorStream();
        }
        return inputStream;
    }

    private static void preConnect(StethoURLConnectionManager manager,
                                   HttpURLConnection connection,
                                   SimpleRequestEntity entity)
    {
        manager.preConnect(connection, entity);
    }

    /**
     * Stetho failures are printed and swallowed so they never fail the request itself.
     */
    private void postConnect(StethoURLConnectionManager manager) {
        try {
            manager.postConnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Checks whether the given connection should have a response body or not, based on the request
     * method and response status code.
     *
     * @param requestMethod request method of the incoming request
     * @param responseCode response status code of the incoming response
     */
    private static boolean hasResponseBody(int requestMethod, int responseCode) {
        // For example: GET with 200 or 404 gives true; HEAD with 200 gives false; 101, 204 and 304
        // give false for any method.
        return requestMethod != Request.Method.HEAD
                && !(HTTP_CONTINUE <= responseCode && responseCode < 200)
                && responseCode != 204
                && responseCode != 304;
    }
}
