// Stand-in for the Admaker media server (http://media.example/...) that FlashDecoder.main
// downloads its sample material from, which can't be had here. JDK only: it serves the files
// under DIR by the request's path on 127.0.0.1, and 404 for what it does not hold.
// FlashDecoder.main reaches it through the JVM's proxy settings
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT); stubs/media holds the sample material.
// Run: java stubs/MediaServer.java PORT DIR
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MediaServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path root = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println("MediaServer serving " + root.toAbsolutePath() + " on 127.0.0.1:" + port);
    }
}
