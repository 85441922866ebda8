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

    private static final String ADDRESS = System.getProperty("mockServer");

    public static boolean ON = ADDRESS != null;

    public static void mockItMaybe(Context context, RestAdapter.Builder builder) {
        if (ON) {
            Log.d("MockServer", "Sending requests to " + ADDRESS);
            builder.setClient(new MockClient());
        }
    }

    static class MockClient implements Client {

        private final Client client = new UrlConnectionClient();

        @Override
        public Response execute(Request request) throws IOException {
            String url = ADDRESS + new URL(request.getUrl()).getFile();
            return client.execute(new Request(request.getMethod(), url, request.getHeaders(), request.getBody()));
        }
    }
}
