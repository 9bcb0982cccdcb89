package at.infocom.infotemp.utils;

import at.infocom.infotemp.Constants;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.enums.RequestType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Posts request bodies over HttpURLConnection.
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";

    /**
     * Posts data as UTF-8 text, with Constants.CONNECTION_TIMEOUT for connecting and for reading.
     * Status 200 gives a response with the body; another status gives the body (or null) and an
     * exception "HTTP <code>"; a failure gives a response holding only the exception. A refused
     * connection is reported as HttpHostConnectException and a connect timeout as
     * ConnectTimeoutException, the types the screens treat as a missing connection. The request
     * type is always set.
     */
    public ServerResponse doPostRequest(String url, String data, RequestType requestType) {
        ServerResponse response;
        HttpURLConnection connection = null;
        try {
            URL address = new URL(url);
            byte[] body = data.getBytes("UTF-8");
            connection = (HttpURLConnection) address.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
            connection.setReadTimeout(Constants.CONNECTION_TIMEOUT);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            try {
                connection.connect();
            } catch (ConnectException e) {
                throw new HttpHostConnectException(e, new HttpHost(address.getHost(), address.getPort(), address.getProtocol()));
            } catch (SocketTimeoutException e) {
                throw new ConnectTimeoutException("Connect to " + address.getHost() + " timed out");
            }

            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                response = new ServerResponse(readText(connection.getInputStream()));
            } else {
                response = new ServerResponse(readText(connection.getErrorStream()), "HTTP " + code);
            }
        } catch (Exception e) {
            Log.d(TAG, e);
            response = new ServerResponse();
            response.setException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        response.setRequestType(requestType);
        return response;
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
