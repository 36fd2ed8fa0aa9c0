/*
 * Passes port 0 and this JVM's trust store path and password to the process. The constructor then
 * blocks on the process's first output line, which it takes as the port, and stores an https
 * localhost URL with that port under widget.api.url. close destroys the process.
 */
package ru.welmenia.widget;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Runs stubs/server/WeatherServer.java as its own process and points the app at it. */
final class StandInServer implements AutoCloseable {

    private final Process process;

    StandInServer(String jsonFile) throws IOException {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/WeatherServer.java", "0", jsonFile,
                System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        System.setProperty("widget.api.url", "https://localhost:" + port + "/api/widget/v1/");
    }

    @Override
    public void close() {
        process.destroy();
    }
}
