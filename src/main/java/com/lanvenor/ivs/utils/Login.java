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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

public class Login {

    public static String login(String username, String password) {

        // chiamata
        // ivs.login.url punta a un altro server (per esempio quello locale di prova)
        String url = System.getProperty("ivs.login.url", Config.LOGIN_URL);

        // utente e passwrod
        url += "?username=" + encode(username);
        url += "&password=" + encode(password);

        url += "&source=" + Config.LOGIN_SOURCE;

        // tiporeply
        url += "&tiporeply=P";

        InputStream responseStream = null;
        ByteArrayOutputStream byteArrayOutputStream;
        HttpResponse response = null;

        String result = "Errore di connessione";

        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            HttpGet httpget = new HttpGet(url);
            response = httpclient.execute(httpget);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (statusCode == 200) {

                byteArrayOutputStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(byteArrayOutputStream);
                byteArrayOutputStream.close();
                result = byteArrayOutputStream.toString();

                System.out.println("Chiamata di login");

                if (result.compareToIgnoreCase("true") == 0) result = "";
                else result = result.replace("FALSE|", "");

            } else {
                // Get the data in the entity
                responseStream = response.getEntity().getContent();
                responseStream.close();
            }

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return result;
    }

    // Encodes a query parameter value so special characters cannot alter the request
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
