/*
 * Stand-in for android.net.http.AndroidHttpClient, the platform's old Apache-based HTTP client, which the platform no
 * longer holds; it runs on Apache HttpClient.
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

/**
 * An HTTP client with a user agent, run by Apache HttpClient.
 */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
    private final DefaultHttpClient delegate = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        // Only the user agent is set here, unlike Android's client, which also sets 60-second
        // timeouts and turns redirects off.
        HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
    }

    /**
     * Creates a client.
     *
     * @param userAgent the user agent sent with each request
     * @return the client
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /**
     * Returns the client's parameters (timeouts and the like).
     *
     * @return the parameters
     */
    public HttpParams getParams() {
        return delegate.getParams();
    }

    /**
     * Runs a request.
     *
     * @param request the request
     * @return the response
     * @throws IOException when the request fails
     */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    /**
     * Releases the client's connections.
     */
    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
