/*
 * Sends an HTTPS GET with query parameters and optional headers, and returns the status code and
 * body. Callers construct it with a base URL and a parameter map, chain addHeader, then call
 * execute. execute appends the encoded query, connects with 10 second timeouts, reads the body as
 * UTF-8 from the normal or error stream, and wraps both in an HttpResponse.
 */
package app.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.google.firebase.crashlytics.internal.network.HttpResponse;

import javax.net.ssl.HttpsURLConnection;

import crashlytics.CrashLogger;

public class HttpGetRequest {

    /**
     * Headers collected by addHeader are added to the request in execute; params is used as given
     * and read only when execute runs.
     */
    private final Map<String, String> headers;
    private final String baseUrl;
    private final Map<String, String> params;

    public HttpGetRequest(String baseUrl, Map<String, String> params) {
        this.baseUrl = baseUrl;
        this.params = params;
        this.headers = new HashMap<>();
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order. Values are
     * URL-encoded as UTF-8 and null values become empty; keys are appended unchanged. For example,
     * {q: "a b"} gives q=a+b, and an empty map gives an empty string.
     */
    private String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();

        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry<String, String> param = it.next();
            result.append(param.getKey());
            result.append("=");
            String encodedValue = param.getValue() != null ? URLEncoder.encode(param.getValue(), "UTF-8") : "";
            result.append(encodedValue);
        }

        while (it.hasNext()) {
            Map.Entry<String, String> param = it.next();
            result.append("&");
            result.append(param.getKey());
            result.append("=");
            String encodedValue = param.getValue() != null ? URLEncoder.encode(param.getValue(), "UTF-8") : "";
            result.append(encodedValue);
        }

        return result.toString();
    }

    /**
     * Picks the separator: a base without ? gets ?, otherwise & is added unless the base already
     * ends in &. For example, base p?x=1 with query q=a+b gives p?x=1&q=a+b; an empty query leaves
     * the base untouched.
     */
    private String appendQuery(String baseUrl, Map<String, String> params) throws UnsupportedEncodingException {
        String query = buildQuery(params);

        if (query.isEmpty()) {
            return baseUrl;
        }

        if (baseUrl.contains("?")) {
            if (!baseUrl.endsWith("&")) {
                query = "&" + query;
            }
        } else {
            query = "?" + query;
        }

        return baseUrl + query;
    }

    private String readStream(InputStream inputStream) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        char[] rawBuffer = new char[8192];
        int readSize;
        StringBuilder buffer = new StringBuilder();
        while ((readSize = reader.read(rawBuffer)) != -1)
            buffer.append(rawBuffer, 0, readSize);
        return buffer.toString();
    }

    public HttpGetRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpResponse execute() throws IOException {
        int statusCode;
        String responseString = null;
        InputStream in = null;
        HttpsURLConnection urlConnection = null;

        try {
            String urlString = appendQuery(baseUrl, params);

            CrashLogger.getInstance().info("GET Request URL: " + urlString);

            URL url = new URL(urlString);
            // The cast requires an https URL; an http URL fails here with a ClassCastException.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setRequestMethod("GET");

            for (Map.Entry<String, String> e : headers.entrySet()) {
                urlConnection.addRequestProperty(e.getKey(), e.getValue());
            }

            urlConnection.connect();
            statusCode = urlConnection.getResponseCode();
            // An error status has its body on the error stream; getInputStream would throw.
            in = statusCode >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
            if (in != null) {
                responseString = readStream(in);
            }
        } finally {
            // The stream is closed and the connection disconnected even when reading fails, and
            // the exception still propagates.
            if (in != null) {
                in.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return new HttpResponse(statusCode, responseString);
    }
}
