/*
 * Stands in for the joke web site that config.json's joke.url-next names, on this machine.
 * GET /jokes/<category> answers with that category's next joke, in turn, from the plain file
 * <data folder>/<category>.txt (one joke a line), inside an HTML page where the joke sits in a
 * <font color=...> element followed by a <font class=...> element; an unknown category gets 404.
 *
 * Run from the project's root: java stubs/JokeServer.java [port, 8765] [data folder, stubs/jokes]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JokeServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/jokes");
        Map<String, Integer> served = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/jokes/", exchange -> {
            // getPath() decodes the percent-encoded form that joke.category-unicode holds.
            String category = exchange.getRequestURI().getPath().substring("/jokes/".length());
            Path file = data.resolve(category + ".txt");
            int status = 404;
            String page = "<html><body>No such category</body></html>";
            if (Files.isRegularFile(file)) {
                List<String> jokes = Files.readAllLines(file, StandardCharsets.UTF_8);
                jokes.removeIf(String::isBlank);
                int count = served.merge(category, 1, Integer::sum);
                status = 200;
                page = "<html><head><title>" + category + "</title></head><body>\n"
                        + "<h1>" + category + "</h1>\n"
                        + "<font color=\"#333333\">" + jokes.get((count - 1) % jokes.size()) + "</font>\n"
                        + "<font class=\"source\">Served by the stand-in joke server</font>\n"
                        + "<p>Come back for more.</p>\n</body></html>\n";
            }
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Joke server listening on http://localhost:" + port + "/jokes/");
    }
}
