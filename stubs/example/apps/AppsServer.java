// Stand-in for the "more apps" server behind http://apps.example/, which is not reachable here.
// It answers all_apps.php with {"result":[{"app_name","app_url","app_images"}]} built from
// apps.tsv beside this file (name, url, image file, tab-separated) and serves images/ from there.
// It listens on 127.0.0.1 only; the app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort).
package example.apps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppsServer {

    public static final File DIR = new File("stubs/example/apps");

    /** Starts the server on the given port (0: any free one); its address gives the port taken. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File image = new File(DIR, path);
                byte[] body;
                int code = 200;
                if (path.equals("/all_apps.php")) {
                    body = appsJson().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/images/") && image.isFile()) {
                    body = Files.readAllBytes(image.toPath());
                } else {
                    code = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(code, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    static String appsJson() throws IOException {
        StringBuilder result = new StringBuilder();
        for (String line : Files.readAllLines(new File(DIR, "apps.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length < 3) {
                continue;
            }
            result.append(result.length() == 0 ? "" : ",")
                    .append("{\"app_name\":").append(JSONObject.quote(fields[0]))
                    .append(",\"app_url\":").append(JSONObject.quote(fields[1]))
                    .append(",\"app_images\":").append(JSONObject.quote("http://apps.example/images/" + fields[2]))
                    .append("}");
        }
        return "{\"result\":[" + result + "]}";
    }
}
