/*
 * Bound Android service that sends the authenticate, collect, logout, device registration and
 * deferred navigation requests through a Retrofit proxy and passes each reply to a small callback
 * interface. onCreate builds the Gson converter once, with custom deserializers for the two status
 * enums, and then the proxy. Every public request method uses that proxy, so it needs onCreate to
 * have run first. Clients bind, get this instance from RestBinder.getService, and call a method
 * with a callback. Each asynchronous success or failure becomes exactly one callback call, and
 * failures map to a fixed fallback value for each method.
 */
package se.gov.melrolia.services;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;

import se.gov.melrolia.services.mock.MockServer;

public class MBIAuthenticateRestService extends MMRestServiceBase {
    private static final String LOG_TAG = "MBIAuthenticateRestService";

    /**
     * Sent as the os form field by registerDevice.
     */
    public static final String OS_ANDROID = "ANDROID";

    /**
     * Retrofit proxy built in onCreate and null until then; later onCreate calls keep the existing
     * one.
     */
    private AuthenticateRestClient mRest;
    /**
     * One binder instance is handed to every client in onBind.
     */
    private IBinder mBinder = new RestBinder();

    public MBIAuthenticateRestService() {
    }

    /**
     * Authenticate web service call
     * @param personalNumber the persons personal number
     * @param callback callback where the result will be sent
     */
    public void authenticate(String personalNumber, final RestAuthenticateCallback callback) {
        Log.d(LOG_TAG, "authenticate, pnr:" + personalNumber);
        // The request is asynchronous, so this method returns at once and the callback fires
        // later. A transport or conversion failure reaches the callback as null, so callers must
        // handle null separately from a result whose isOk is false.
        mRest.authenticate(personalNumber, new Callback<AuthenticateResult>() {
            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG, "authenticate fail:" + error);
                callback.authenticateResult(null);
            }

            @Override
            public void success(AuthenticateResult authenticateResult, Response response) {
                callback.authenticateResult(authenticateResult);
            }
        });
    }

    /**
     * Collect web service call
     * @param orderRef orderRef
     * @param transactionId transactionId
     * @param callback callback where the result will be sent
     */
    public void collect(String orderRef, String transactionId, final RestCollectCallback callback) {
        Log.d(LOG_TAG, "collect, orderRef:" + orderRef +" transactionId:"+ transactionId);
        // The reply is converted by CollectResultDeserializer, so a collectStatus value with no
        // matching constant arrives here as a successful null.
        mRest.collect(orderRef, transactionId, new Callback<CollectResult>() {
            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG, "collect fail:" + error);
                // Failures are reported as INTERNAL_ERROR, so callers cannot tell a failed request
                // from a server reply carrying that status.
                callback.collectResult(CollectResult.INTERNAL_ERROR);
            }

            @Override
            public void success(CollectResult collectResult, Response response) {
                callback.collectResult(collectResult);
            }
        });
    }

    public void getDeferredNavigation(String pnr, final RestDeferredNavigationCallback callback) {
        Log.d(LOG_TAG, "DeferredNavigation");
        mRest.getDeferredNavigation(pnr, new Callback<DeferredNavigationResult>() {
            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG, "getDeferredNavigation fail:" + error);
                // A failed request is reported as false, the same as a server answer of no
                // deferred navigation.
                callback.deferredNavigationResult(new DeferredNavigationResult(false));
            }

            @Override
            public void success(DeferredNavigationResult result, Response response) {
                callback.deferredNavigationResult(result);
            }
        });
    }


    public void logout(final RestLogoutCallback callback) {
        Log.d(LOG_TAG, "logout");
        mRest.logout(new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG, "logout fail:" + error);
                // Null marks failure, since success always passes a string.
                callback.logoutResult(null);
            }

            @Override
            public void success(Response result, Response response) {
                // Passes the raw response body as text; no conversion is asked for.
                callback.logoutResult(new String(((TypedByteArray) response.getBody()).getBytes()));
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onCreate () {
        super.onCreate();
        // This guard makes the Gson setup and the proxy get built once per service instance.
        if(mRest == null) {
            Log.d(LOG_TAG, "onCreate, RestAdapter was null, creating new");

            GsonBuilder gsonBuilder = new GsonBuilder();
            // Collect replies are whole JSON objects, so this adapter pulls one member out of the
            // object instead of mapping the object field by field.
            gsonBuilder.registerTypeAdapter(CollectResult.class, new CollectResultDeserializer());
            // The status field goes through fromKey, so an unrecognised status string becomes null
            // instead of failing the whole AuthenticateResult.
            gsonBuilder.registerTypeAdapter(AuthenticateResultStatus.class, new AuthenticateResultStatusDeserializer());
            Gson gson = gsonBuilder.create();

            RestAdapter.Builder builder = new RestAdapter.Builder();
            // The converter, endpoint and log level below are set on the same builder after this
            // call.
            MockServer.mockItMaybe(this, builder);

            // endPoint comes from MMRestServiceBase. HEADERS logging records request and response
            // headers but not bodies.
            mRest = builder
                    .setConverter(new GsonConverter(gson))
                    .setEndpoint(endPoint)
                    .setLogLevel(RestAdapter.LogLevel.HEADERS)
                    .build()
                    .create(AuthenticateRestClient.class);
        }
    }

    public void registerDevice(String pnr, String deviceId, final RestRegisterDeviceCallback callback) {
        Log.d(LOG_TAG, "registerDevice, recipientId:" + pnr + ", deviceId:" +deviceId);

        // The personal number is sent as the recipientId field. On success the callback gets the
        // converted body, and on failure it gets null.
        mRest.registerDevice(pnr, OS_ANDROID, deviceId, new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG, "registerDevice fail:" + error);
                callback.registerDeviceResult(null);
            }

            @Override
            public void success(String anObject, Response response) {
                Log.d(LOG_TAG, "registerDevice success!");
                callback.registerDeviceResult(anObject);
            }
        });
    }

    /**
     * Retrofit interface in the callback style: each method ends with a Callback and returns void,
     * so every call is asynchronous. The annotations set the HTTP verb and path, and whether each
     * argument is sent as a form field or a query parameter.
     */
    public interface AuthenticateRestClient {

        @FormUrlEncoded
        @POST("/mbi/authenticate")
        void authenticate(@Field("personalNumber") String personalNumber, Callback<AuthenticateResult> cb);

        @GET("/mbi/collect")
        void collect(@Query("orderRef") String orderRef, @Query("transactionId") String transactionId, Callback<CollectResult> cb);

        /**
         * Typed as Response so the body skips the Gson converter and logout can read it as raw
         * bytes.
         */
        @POST("/mbi/logout")
        void logout(Callback<Response> cb);

        @FormUrlEncoded
        @POST("/device/registerDevice")
        void registerDevice(@Field("recipientId") String recipientId, @Field("os") String os, @Field("deviceId") String deviceId, Callback<String> cb);

        @GET("/overview/deferredNavigation")
        void getDeferredNavigation(@Query("recipientId") String pnr, Callback<DeferredNavigationResult> callback);

    }

    /**
     * Reply to authenticate. Gson fills the fields using the SerializedName keys, and status is
     * decoded by AuthenticateResultStatusDeserializer.
     */
    public static class AuthenticateResult {

        @SerializedName(value = "orderRef")
        private String orderRef = "";

        @SerializedName(value = "transactionId")
        private String transactionId = "";

        @SerializedName(value = "ok")
        private boolean ok;

        @SerializedName(value = "status")
        private AuthenticateResultStatus status;


        public AuthenticateResult(boolean ok, String orderRef, String transactionId, AuthenticateResultStatus status) {
            this.ok = ok;
            this.orderRef = orderRef;
            this.transactionId = transactionId;
            this.status = status;
        }


        public String getOrderRef() {
            return orderRef;
        }

        public AuthenticateResultStatus getStatus() {
            return status;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public boolean isOk() {
            return ok;
        }

        @Override
        public String toString() {
            return "AuthenticateResult{" +
                    "ok=" + ok +
                    ", orderRef='" + orderRef + '\'' +
                    ", transactionId='" + transactionId + '\'' +
                    ", status=" + status +
                    '}';
        }
    }

    /**
     * Server status strings for authenticate; each key equals its constant's name.
     */
    public enum AuthenticateResultStatus {

        INVALID_PARAMETERS        ("INVALID_PARAMETERS"),
        ACCESS_DENIED_RP          ("ACCESS_DENIED_RP"),
        SIGN_VALIDATION_FAILED    ("SIGN_VALIDATION_FAILED"),
        RETRY                     ("RETRY"),
        INTERNAL_ERROR            ("INTERNAL_ERROR"),
        UNKNOWN_USER              ("UNKNOWN_USER"),
        ALREADY_COLLECTED         ("ALREADY_COLLECTED"),
        EXPIRED_TRANSACTION       ("EXPIRED_TRANSACTION"),
        TIMEOUT                   ("TIMEOUT"),
        INVALID_DEVICESW          ("INVALID_DEVICESW"),
        ALREADY_IN_PROGRESS       ("ALREADY_IN_PROGRESS"),
        TIME_BLOCKED              ("TIME_BLOCKED"),
        USER_CANCEL               ("USER_CANCEL");

        private final String key;

        AuthenticateResultStatus(String key) {
            this.key = key;
        }

        /**
         * Compares the key with each constant in turn and returns the first match. If nothing
         * matches, including a null key, it returns null rather than throwing.
         */
        public static AuthenticateResultStatus fromKey(String key) {
            for(AuthenticateResultStatus type : AuthenticateResultStatus.values()) {
                if(type.getKey().equals(key)) {
                    return type;
                }
            }
            return null;
        }

        private String getKey() {
            return key;
        }
    }

    /**
     * Inner, non-static class, so it can only be created through an enclosing service instance, as
     * onCreate does.
     */
    public class AuthenticateResultStatusDeserializer implements JsonDeserializer<AuthenticateResultStatus> {

        @Override
        public AuthenticateResultStatus deserialize(JsonElement json,
                                                    Type type,
                                                    JsonDeserializationContext jdc) {
            // The status must be a JSON primitive. For example, "RETRY" becomes RETRY, and an
            // unknown string becomes null.
            String key = json.getAsJsonPrimitive().getAsString();
            Log.d("MBIAuthenticateRestService", "deserialize, key:" + key);
            Log.d("MBIAuthenticateRestService", "deserialize, enum result:" + AuthenticateResultStatus.fromKey(key));
            return AuthenticateResultStatus.fromKey(key);
        }
    }

    /**
     * Server status strings for collect; each key equals its constant's name.
     */
    public enum CollectResult {

        OUTSTANDING_TRANSACTION         ("OUTSTANDING_TRANSACTION"),
        USER_SIGN                       ("USER_SIGN"),
        COMPLETE                        ("COMPLETE"),
        INVALID_PARAMETERS              ("INVALID_PARAMETERS"),
        INTERNAL_ERROR                  ("INTERNAL_ERROR"),
        CLIENT_ERR                      ("CLIENT_ERR"),
        RETRY                           ("RETRY"),
        EXPIRED_TRANSACTION             ("EXPIRED_TRANSACTION"),
        CERTIFICATE_ERR                 ("CERTIFICATE_ERR"),
        USER_CANCEL                     ("USER_CANCEL"),
        CANCELLED                       ("CANCELLED"),
        START_FAILED                    ("START_FAILED");

        private final String key;

        CollectResult(String key) {
            this.key = key;
        }

        public static CollectResult fromKey(String key) {
            for(CollectResult type : CollectResult.values()) {
                if(type.getKey().equals(key)) {
                    return type;
                }
            }
            return null;
        }

        private String getKey() {
            return key;
        }
    }

    /**
     * Registered for the whole CollectResult type, so it receives the full collect response
     * object, not a single field.
     */
    public class CollectResultDeserializer implements JsonDeserializer<CollectResult> {

        @Override
        public CollectResult deserialize(JsonElement json,
                                                    Type type,
                                                    JsonDeserializationContext jdc) {
            // Only the collectStatus member is read. For example, {"collectStatus":"COMPLETE"}
            // gives COMPLETE, and any other members are ignored.
            String key = json.getAsJsonObject().get("collectStatus").getAsString();
            Log.d("MBIAuthenticateRestService", "deserialize, key:" + key);
            Log.d("MBIAuthenticateRestService", "deserialize, enum result:" + CollectResult.fromKey(key));
            return CollectResult.fromKey(key);
        }
    }

    /**
     * Reply to getDeferredNavigation. The same type carries the false fallback when the request
     * fails.
     */
    public static class DeferredNavigationResult {

        @SerializedName(value = "deferredNavigation")
        boolean deferredNavigation;

        public DeferredNavigationResult(boolean deferredNavigation) {
            this.deferredNavigation = deferredNavigation;
        }

        public boolean isDeferredNavigation() {
            return deferredNavigation;
        }

        public void setDeferredNavigation(boolean deferredNavigation) {
            this.deferredNavigation = deferredNavigation;
        }
    }

    /**
     * Callback interface used for passing the result from an authenticate request
     */
    public interface RestAuthenticateCallback {
        public void authenticateResult(AuthenticateResult authenticateResult);
    }

    /**
     * Returns the service object itself, which works for clients bound in the same process.
     */
    public class RestBinder extends Binder {

        public MBIAuthenticateRestService getService() {
            return MBIAuthenticateRestService.this;
        }
    }

    /**
     * Callback interface used for passing the result from a collect request
     */
    public interface RestCollectCallback {
        public void collectResult(CollectResult collectResult);
    }

    public interface RestDeferredNavigationCallback {
        public void deferredNavigationResult(DeferredNavigationResult result);
    }

    /**
     * Callback interface used for passing the result from a logout request
     */
    public interface RestLogoutCallback {
        public void logoutResult(String response);
    }

    /**
     * Called with the converted response body on success, or null on failure.
     */
    public interface RestRegisterDeviceCallback {
        public void registerDeviceResult(String string);
    }
}
