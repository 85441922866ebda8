package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import se.gov.melrolia.services.mock.MockServer;

/**
 * Host stand-in: starts the REST server stand-in (stubs/server.py) on a free port of 127.0.0.1,
 * with the data file named by the system property stubData (default stubs/data.json), and points
 * the app's mock mode at it through the mockServer system property.
 */
public class StubServer {

    private final Process process;
    public final String address;

    private StubServer(Process process, String address) {
        this.process = process;
        this.address = address;
    }

    public static StubServer start() throws IOException {
        Process process = new ProcessBuilder("python3", "stubs/server.py", System.getProperty("stubData", "stubs/data.json"))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String address = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (address == null) {
            throw new IOException("The server stand-in did not start");
        }
        System.setProperty("mockServer", address);
        MockServer.ON = true;
        return new StubServer(process, address);
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
