// Stand-in for the web servers the app talks to (blog and forum feeds, stream status, Dailymotion,
// Google Calendar, YouTube Data API), which can't be had here: once installed, every http and https
// request of this JVM is answered from the folder named by the system property web.root, with the
// file <folder>/<host>/<path> (a path ending in / reads <path>index); a file named <path>?<query>
// beside it takes precedence. What is absent answers 404. Nothing leaves the machine.
package web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class WebStandIn {
    private WebStandIn() {}

    /** Sets the JVM's URL handler for http and https; a second call changes nothing. */
    public static void install() {
        try {
            // Other protocols get null, so the JDK's own handlers still serve them.
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") || protocol.equals("https") ? new Handler() : null);
        } catch (Error alreadyInstalled) {
        }
    }

    static class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new Connection(url);
        }
    }

    static class Connection extends HttpURLConnection {
        private byte[] body = new byte[0];

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            if (connected) return;
            connected = true;
            String name = System.getProperty("web.root", "") + "/" + url.getHost() + (url.getPath().isEmpty() ? "/" : url.getPath());
            if (name.endsWith("/")) name += "index";
            File file = new File(name + "?" + url.getQuery());
            if (url.getQuery() == null || !file.isFile()) file = new File(name);
            responseCode = file.isFile() ? HTTP_OK : HTTP_NOT_FOUND;
            responseMessage = file.isFile() ? "OK" : "Not Found";
            if (file.isFile()) body = Files.readAllBytes(file.toPath());
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            if (responseCode != HTTP_OK) throw new FileNotFoundException(url.toString());
            return new ByteArrayInputStream(body);
        }

        @Override
        public InputStream getErrorStream() {
            return responseCode == HTTP_OK ? null : new ByteArrayInputStream(body);
        }

        @Override
        public OutputStream getOutputStream() {
            // Whatever the app writes is discarded, unlike a real connection, which sends it as
            // the request body.
            return new ByteArrayOutputStream();
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            // The type is guessed from the first byte: a body starting with < is called XML and
            // anything else, an empty body included, JSON. No other header is ever given.
            String type = body.length > 0 && body[0] == '<' ? "text/xml" : "application/json";
            return Collections.singletonMap("Content-Type", Collections.singletonList(type + "; charset=UTF-8"));
        }

        @Override
        public String getHeaderField(String name) {
            return name.equalsIgnoreCase("Content-Type") ? getHeaderFields().get("Content-Type").get(0) : null;
        }

        @Override
        public String getHeaderField(int n) {
            return null;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
