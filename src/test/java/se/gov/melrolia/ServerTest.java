package se.gov.melrolia;

import org.junit.After;
import org.junit.Before;

import host.StubServer;

/**
 * A test against its own server stand-in, started fresh from stubs/data.json for each test.
 */
public abstract class ServerTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Started anew before every test, so changes a test makes on the server never carry into
        // the next one.
        server = StubServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }
}
