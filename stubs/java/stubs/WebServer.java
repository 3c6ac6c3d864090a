// Stand-in for the download/update web server at 203.0.113.10:80 (tts/ models, apps/<app>/update.jsp).
// Serves the files of a data folder (default stubs/web) on 127.0.0.1:80; tts/index.jsp is built from the files
// under tts/<type>/ as the JSON list ModelDownloader reads: [{"name":"<path under type>","size":n,"type":"<type>"}].
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class WebServer {
    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/web"), args.length > 1 ? Integer.parseInt(args[1]) : 80);
    }

    public static HttpServer start(File dir, int port) throws IOException {
        Path root = dir.getCanonicalFile().toPath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            Path file = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            if (file.equals(root.resolve("tts/index.jsp"))) reply(ex, 200, index(root.resolve("tts")));
            else if (file.startsWith(root) && Files.isRegularFile(file)) reply(ex, 200, Files.readAllBytes(file));
            else reply(ex, 404, "not found".getBytes());
        });
        server.start();
        System.out.println("web stand-in on 127.0.0.1:" + port + " serving " + root);
        return server;
    }

    private static byte[] index(Path tts) throws IOException {
        if (!Files.isDirectory(tts)) return "[]".getBytes();
        try (Stream<Path> files = Files.walk(tts)) {
            return files.filter(p -> Files.isRegularFile(p) && tts.relativize(p).getNameCount() > 1).sorted().map(p -> {
                Path rel = tts.relativize(p);
                return "{\"name\":\"" + rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/') + "\",\"size\":"
                        + p.toFile().length() + ",\"type\":\"" + rel.getName(0) + "\"}";
            }).collect(Collectors.joining(",\n", "[", "]\n")).getBytes("UTF-8");
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
