package se.gov.melrolia.services;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.a.k;
import com.google.a.r;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import se.gov.melrolia.services.mock.MockServer;
import se.gov.melrolia.util.NaturalOrderComparator;

/**
 * Bound service that fetches account overviews over REST; clients reach it through the binder
 * returned by onBind.
 */
public class AccountsRestService extends MMRestServiceBase {

    static NaturalOrderComparator stringComparator = new NaturalOrderComparator();

    private static final String LOG_TAG = "AccountsRestService";

    private AccountsRestService$AccountsRestClient mRest;
    private IBinder mBinder = new AccountsRestService$RestBinder(this);

    /**
     * The callback is always invoked once, on success with the server result and on failure with
     * an empty result carrying the parsed error codes.
     */
    public void getAccounts(String recipientId, int pageId, int start, int limit, final AccountsRestService$RestGetAccountsCallback callback) {

        Log.d(LOG_TAG, "getAccounts, recipientId:" + recipientId + " page:" + pageId + " start:" + start + " limit:" + limit);
        mRest.getAccounts(recipientId, pageId, start, limit, new Callback<AccountsRestService$GetAccountsResult>() {
            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG, "getAccounts fail:" + error);

                // A fresh result is built so callers never receive null on failure; its accounts
                // list stays null.
                AccountsRestService$GetAccountsResult result = new AccountsRestService$GetAccountsResult(AccountsRestService.this);
                parseErrorCodes(error, result);

                callback.getAccountsResult(result);
            }

            @Override
            public void success(AccountsRestService$GetAccountsResult orgs, Response response) {
                Log.d(LOG_TAG, "getAccounts success:" + orgs);
                callback.getAccountsResult(orgs);
            }
        });

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The client is built once per service instance; a second onCreate keeps the existing one.
        if (mRest == null) {
            Log.d(LOG_TAG, "onCreate, RestAdapter was null, creating new");

            r gsonBuilder = new r();
            // Custom deserializers map status and grant strings to enums; unknown strings become
            // null instead of failing the parse.
            gsonBuilder.a(AccountsRestService$AccountStatus.class, new AccountsRestService$AccountStatusDeserializer(this));
            gsonBuilder.a(AccountsRestService$GrantType.class, new AccountsRestService$GrantTypeDeserializer(this));

            k gson = gsonBuilder.a();

            RestAdapter.Builder builder = new RestAdapter.Builder();
            // Runs before the converter and endpoint are set, so it can adjust the builder first.
            MockServer.mockItMaybe(this, builder);

            // HEADERS logging records request and response headers but not bodies.
            mRest = builder.setConverter(new GsonConverter(gson)).setEndpoint(endPoint).setLogLevel(RestAdapter.LogLevel.HEADERS).build().create(AccountsRestService$AccountsRestClient.class);
        }
    }

}
