// Stand-in for the app's backend (updates and photos; outside, not served): a local HTTP server on 127.0.0.1 that
// serves the files of a folder, honouring "Range: bytes=N-", and takes multipart uploads, keeping each file it gets
// in its own folder and answering with their names and sizes.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class Server {
    final Path folder;
    final Path uploads;
    final HttpServer http;

    public Server(Path folder) throws IOException {
        this.folder = folder;
        uploads = Files.createTempDirectory("uploads");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (exchange.getRequestMethod().equals("POST")) {
                // Every POST is taken as an upload, whatever its path.
                reply(exchange, 200, receive(exchange).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            if (!Files.isRegularFile(file)) {
                reply(exchange, 404, new byte[0]);
                return;
            }
            byte[] data = Files.readAllBytes(file);
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range == null) {
                reply(exchange, 200, data);
                return;
            }
            // Only the start of the range is read; an end such as bytes=0-99 is ignored and the
            // rest of the file is sent, where a full HTTP server would send only the bytes asked
            // for.
            int start = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (start >= data.length) {
                reply(exchange, 416, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
            reply(exchange, 206, Arrays.copyOfRange(data, start, data.length));
        } catch (IOException e) {
            // the client went away (it may read only the headers)
        }
    }

    /** Keeps the files of a multipart body; answers [{"name": …, "size": …}, …]. */
    private String receive(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        StringBuilder answer = new StringBuilder();
        for (int at = text.indexOf(boundary); ; ) {
            int next = text.indexOf("\r\n" + boundary, at + boundary.length());
            if (next < 0) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", at);
            String headers = text.substring(at, headersEnd);
            if (headers.contains("filename=\"")) {
                String name = Path.of(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")).getFileName().toString();
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
                Files.write(uploads.resolve(name), content);
                answer.append(answer.length() == 0 ? "" : ", ").append("{\"name\": \"").append(name).append("\", \"size\": ").append(content.length).append('}');
            }
            at = next + 2;
        }
        return "[" + answer + "]";
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
