/*
 * Stand-in for the traffic-image server, which can't be had here: a small HTTP server that serves
 * the files of a folder by name (GET /2701.jpg gives <folder>/2701.jpg) and answers 404 for a name
 * it lacks. The app's string setting cam_server points at it on this machine.
 * Run: java stubs/ImageServer.java <folder> <port>
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ImageServer {
    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        int port = Integer.parseInt(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // only the last part of the path, so nothing outside the folder is served
            File image = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (image.isFile()) {
                byte[] body = Files.readAllBytes(image.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + folder + " on http://localhost:" + port + "/");
    }
}
