/*
 * Downloads the whole response body of a URL as a UTF-8 string, with a fixed User-Agent and fixed
 * timeouts.
 */
package app.iptv.core.network;

import com.synolix.iptvsmartersnew.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonFetcher {
    public String fetch(String urlstring) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlstring).openConnection();
        connection.setRequestProperty("User-Agent", Config.USER_AGENT);
        // The read timeout is 35 s and the connect timeout 40 s. Either one expiring throws a
        // SocketTimeoutException, which is an IOException, to the caller.
        connection.setReadTimeout(35000);
        connection.setConnectTimeout(40000);
        // HTTP statuses of 400 and above make getInputStream throw an IOException, so such
        // responses never come back as a body.
        try (InputStream ins = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytecount;
            while ((bytecount = ins.read(buffer)) != -1) {
                body.write(buffer, 0, bytecount);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
