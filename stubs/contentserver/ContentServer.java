// Stands in for the app's content server: serves the files of a folder over HTTP (JDK HttpServer).
// Run: java stubs/contentserver/ContentServer.java [port]  (default 8080 = ApiClient's default, folder stubs/contentserver/content)
// "{base}" in JSON files is replaced by this server's address, so image URLs resolve against it.
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ContentServer {
    // port 0 = a free port; the address is http://localhost:server.getAddress().getPort()/
    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            File f = new File(dir, ex.getRequestURI().getPath());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            if (body != null && f.getName().endsWith(".json"))
                body = new String(body, StandardCharsets.UTF_8)
                        .replace("{base}", "http://localhost:" + server.getAddress().getPort())
                        .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs/contentserver/content"));
        System.out.println("Content server on http://localhost:" + server.getAddress().getPort() + "/");
    }
}
