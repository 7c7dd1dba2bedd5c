/*
 * Stand-in for the mall's API server, which can't be had here: serves the splash info JSON
 * (GET /api/splash -> splash.json), the version info JSON (GET /api/version -> version.json) and
 * images (GET /images/<name> -> <name>) from the files in one folder, which the person running
 * it edits. Start: java stubs/MallApiServer.java [port=18080] [folder=stubs/mall]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class MallApiServer {
    public static HttpServer start(int port, final Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> serve(exchange, folder));
        server.start();
        return server;
    }

    static void serve(HttpExchange exchange, Path folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith("/api/") ? path.substring(5) + ".json" : path.startsWith("/images/") ? path.substring(8) : "";
        Path file = folder.resolve(name).normalize();
        boolean found = !name.isEmpty() && file.startsWith(folder) && Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : "not found".getBytes();
        exchange.getResponseHeaders().set("Content-Type", !found ? "text/plain" : name.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/mall").toAbsolutePath().normalize();
        start(port, folder);
        System.out.println("mall API stand-in on http://localhost:" + port + " serving " + folder);
    }
}
