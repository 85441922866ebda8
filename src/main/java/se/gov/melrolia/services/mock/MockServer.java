package se.gov.melrolia.services.mock;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.URL;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;

/**
 * Mock mode: when the system property mockServer holds the address of a stand-in server on this
 * machine (e.g. http://127.0.0.1:8088), every REST request goes there with the same path and query.
 */
public class MockServer {

    /**
     * Read once, when the class loads. Setting the property later has no effect.
     */
    public static boolean ON = System.getProperty("mockServer") != null;

    public static void mockItMaybe(Context context, RestAdapter.Builder builder) {
        if (ON) {
            String address = System.getProperty("mockServer");
            Log.d("MockServer", "Sending requests to " + address);
            // Otherwise the builder keeps its default client and real endpoint.
            builder.setClient(new MockClient(address));
        }
    }

    static class MockClient implements Client {

        private final Client client = new UrlConnectionClient();
        private final String address;

        MockClient(String address) {
            this.address = address;
        }

        @Override
        public Response execute(Request request) throws IOException {
            // getFile keeps only the path and query, so a request for /message/messages?page=1
            // keeps that part and only the host changes.
            String url = address + new URL(request.getUrl()).getFile();
            return client.execute(new Request(request.getMethod(), url, request.getHeaders(), request.getBody()));
        }
    }
}
