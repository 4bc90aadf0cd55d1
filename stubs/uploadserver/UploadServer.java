package uploadserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in, written for this app, for the factory upload server (http://api.example), which cannot
 * be had. It listens on this machine only, records the code of each
 * GET /download_ibar_device/mac/upload.asp?mac=CODE (printed and kept in codes) and answers "OK".
 * Start it with: java stubs/uploadserver/UploadServer.java [port]
 */
public class UploadServer {
    public final List<String> codes = new CopyOnWriteArrayList<>();
    public final HttpServer server;

    public UploadServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/download_ibar_device/mac/upload.asp", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String code = query == null ? "" : query.replaceFirst("^mac=", "");
            codes.add(code);
            System.out.println("Uploaded code: " + code);
            byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        UploadServer upload = new UploadServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Upload server on http://127.0.0.1:" + upload.server.getAddress().getPort());
    }
}
