/*
 * Authenticates with a form-encoded POST and turns the reply into a status string: empty on
 * success, otherwise a message to show the user. The URL comes from the ivs.login.url system
 * property and falls back to Config.LOGIN_URL. Each call builds its own HTTP client and shuts it
 * down, and any network failure ends in the default connection-error text.
 */
package com.lanvenor.ivs.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.lanvenor.ivs.Config;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

public class Login {

    public static String login(String username, String password) {

        // chiamata
        // ivs.login.url punta a un altro server (per esempio quello locale di prova)
        String url = System.getProperty("ivs.login.url", Config.LOGIN_URL);

        // utente e passwrod, nel corpo della richiesta POST e non nell'indirizzo
        String body = "username=" + encode(username);
        body += "&password=" + encode(password);

        body += "&source=" + Config.LOGIN_SOURCE;

        // tiporeply
        body += "&tiporeply=P";

        InputStream responseStream = null;
        ByteArrayOutputStream byteArrayOutputStream;
        HttpResponse response = null;

        // Returned unchanged when the status is not 200 or an exception is caught, so callers get
        // a non-empty message in those cases.
        String result = "Errore di connessione";

        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            // Zero retries: a failed request is not re-sent automatically.
            httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            HttpPost httppost = new HttpPost(url);
            StringEntity entity = new StringEntity(body, "UTF-8");
            entity.setContentType("application/x-www-form-urlencoded");
            httppost.setEntity(entity);
            response = httpclient.execute(httppost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (statusCode == 200) {

                byteArrayOutputStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(byteArrayOutputStream);
                byteArrayOutputStream.close();
                result = byteArrayOutputStream.toString();

                System.out.println("Chiamata di login");

                // A body equal to "true" in any case means success and becomes the empty string.
                // Any other body is returned with "FALSE|" removed, e.g. "FALSE|Password errata"
                // gives "Password errata".
                if (result.compareToIgnoreCase("true") == 0) result = "";
                else result = result.replace("FALSE|", "");

            } else {
                // Get the data in the entity
                responseStream = response.getEntity().getContent();
                responseStream.close();
            }

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Runs on every path, so the connection manager is released even after an exception.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    // Encodes a query parameter value so special characters cannot alter the request
    private static String encode(String value) {
        try {
            // String.valueOf turns null into the text "null" instead of throwing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
