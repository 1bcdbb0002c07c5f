/*
 * Builds OkHttp GET or form POST requests and runs them synchronously through one shared client.
 * Both public methods go through execute, which turns a non-2xx status into an IOException and
 * reads the body as a string.
 */
package kr.co.torvotro.webhard.host;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP calls that return the response body as a string. Run them off the main thread.
 */
public class RestHttpClient {

    /**
     * Created lazily and reused by all calls so connections are pooled; each of connect, read and
     * write times out after 10 seconds.
     */
    private static OkHttpClient sClient;

    /**
     * Synchronized so that concurrent first callers build only one client.
     */
    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    public static String executeHttpGet(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        return execute(request);
    }

    /**
     * Sends the pairs as an application/x-www-form-urlencoded body.
     */
    public static String executeHttpPost(String url, ArrayList<NameValuePair> postParameters) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (NameValuePair pair : postParameters) {
            // A null value is sent as an empty field rather than dropped.
            form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        return execute(request);
    }

    /**
     * A status other than 2xx throws, so callers treat it like a network failure.
     */
    private static String execute(Request request) throws IOException {
        // try-with-resources closes the response, and with it the connection, on both return and
        // throw.
        try (Response response = getClient().newCall(request).execute()) {
            if (!response.isSuccessful())
                throw new IOException("HTTP " + response.code() + " " + request.url());
            // A missing body gives an empty string, not null.
            return response.body() != null ? response.body().string() : "";
        }
    }
}
