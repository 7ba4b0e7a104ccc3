import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the data update server, which the MIDlet reaches at its Update-URL property.
 * Start it on this machine before using Update in the emulator:
 *
 *   java -cp target/classes UpdateServer <port> <dataVersion> <c.db> <m.db> <s.db> <splash.png> [minProgramVersion]
 *
 * Every request gets HTTP 200 with a body of, in DataOutputStream order: int dataVersion, then
 * c.db, m.db, s.db and splash.png, each an int length and the file's bytes (read at start). A
 * client whose "program" query parameter is a lower dotted version than minProgramVersion gets
 * HTTP 403 and no body. One line is printed per request.
 */
public class UpdateServer {

    public static void main(String[] args) throws IOException {
        if (args.length < 6) {
            System.err.println("usage: UpdateServer <port> <dataVersion> <c.db> <m.db> <s.db> <splash.png> [minProgramVersion]");
            System.exit(1);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(Integer.parseInt(args[1]));
        for (int i = 2; i < 6; i++) {
            byte[] file = Files.readAllBytes(Paths.get(args[i]));
            out.writeInt(file.length);
            out.write(file);
        }
        final byte[] body = buffer.toByteArray();
        final String minVersion = args.length > 6 ? args[6] : "0";

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                String program = parameter(uri.getRawQuery(), "program");
                if (compare(program, minVersion) < 0) {
                    System.out.println(uri + " -> 403 (program version below " + minVersion + ")");
                    exchange.sendResponseHeaders(403, -1);
                } else {
                    System.out.println(uri + " -> 200 (" + body.length + " bytes)");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream os = exchange.getResponseBody();
                    os.write(body);
                    os.close();
                }
                System.out.flush();
                exchange.close();
            }
        });
        server.start();
        System.out.println("Update server on http://127.0.0.1:" + args[0] + "/ (data version " + args[1] + ", " + body.length + " bytes)");
    }

    static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "0";
    }

    /**
     * Compares dotted versions number by number ("1.10" > "1.9"); a missing or non-numeric part
     * counts as 0.
     */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(x, i) - number(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
