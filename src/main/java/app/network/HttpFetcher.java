/*
 * Lottie network fetcher that opens an HttpURLConnection for the given URL, issues a GET and hands
 * the connected connection to a DefaultLottieFetchResult, which the caller then reads from.
 */
package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.airbnb.lottie.network.DefaultLottieFetchResult;
import com.airbnb.lottie.network.LottieFetchResult;
import com.airbnb.lottie.network.LottieNetworkFetcher;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class HttpFetcher implements LottieNetworkFetcher {
    @Override
    @NonNull
    public final LottieFetchResult fetchSync(@NonNull String url) throws IOException {
        // A malformed URL or a failed connection surfaces to the caller as an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        connection.connect();
        return new DefaultLottieFetchResult(connection);
    }

}
