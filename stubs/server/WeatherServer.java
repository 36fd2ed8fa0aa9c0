// Stand-in for the weather server behind https://widget.example/api/widget/v1/, which can't be
// had here. It computes no weather: it answers GET on /api/widget/v1/ with the JSON file named on
// its command line, as it is, and prints each request's query. HTTPS on 127.0.0.1 only.
// Run: java WeatherServer.java PORT(0 for any) DATA.json KEYSTORE.p12 PASSWORD
// It prints the chosen port first, and stops when its standard input closes.
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeatherServer {

    public static void main(String[] args) throws Exception {
        char[] password = args[3].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[2])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/widget/v1/", exchange -> {
            System.out.println("query: " + exchange.getRequestURI().getRawQuery());
            byte[] body = Files.readAllBytes(Path.of(args[1]));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println(server.getAddress().getPort());
        while (System.in.read() != -1) {
            // runs until the caller closes standard input
        }
        server.stop(0);
    }
}
