/*
 * Sends form-encoded POST requests and returns the reply body as one string. sendPostRequest
 * writes the map encoded by getPostDataString and reads the body only for HTTP 200. A non-200
 * status and any IOException both give the same "internalNetworkError" string.
 */
package vv.sci2home.user.sci2homedelivery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the data form-encoded and returns the reply body as text. A failed request answers
 * "internalNetworkError", which the screens check for.
 */
public class VVInternetQueryPostTools {

    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // Connecting and reading are each capped at 15 seconds; a timeout ends as an
            // IOException and so as the error string.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(getPostDataString(postDataParams).getBytes("UTF-8"));
            os.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "internalNetworkError";
            }
            StringBuilder response = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            // readLine drops line breaks, so a multi-line body comes back joined with nothing
            // between its lines.
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
            br.close();
            return response.toString();
        } catch (IOException e) {
            return "internalNetworkError";
        }
    }

    /**
     * Joins URL-encoded pairs with "&" in the map's iteration order. A null map gives an empty
     * body and a null value is sent as empty, so {"a b": null} becomes "a+b=".
     */
    private String getPostDataString(HashMap<String, String> params) throws IOException {
        StringBuilder result = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
