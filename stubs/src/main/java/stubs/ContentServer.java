package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a game's content host (002_unnamed's Update-URL): plain HTTP on this machine that
 * serves the files of one folder, each with its Content-Length. A request for NAME.gz that the
 * folder holds only as NAME is answered with NAME gzip'd, as the host serves its songs
 * (fileBase.dat.gz made from fileBase.dat). Anything else is answered with no content (204): the
 * game reads a length of 0 as "File not found", and MicroEmulator's HTTP connection throws on a
 * 404, where a phone's hands on the answer.
 * Run: java -cp stubs.jar stubs.ContentServer PORT FOLDER
 */
public final class ContentServer {

    private ContentServer() {
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    /** Serves the folder on 127.0.0.1:port until stopped. */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(folder, name);
        File plain = new File(folder, name.replaceFirst("\\.gz$", ""));
        byte[] body = null;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else if (name.endsWith(".gz") && plain.isFile()) {
            ByteArrayOutputStream gzip = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
                out.write(Files.readAllBytes(plain.toPath()));
            }
            body = gzip.toByteArray();
        }
        if (body == null) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
