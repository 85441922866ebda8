/*
 * Fetches a paged list of accounts for a recipient from a REST endpoint and hands the decoded
 * result to a caller-supplied callback. onCreate builds a Retrofit client once, with a Gson
 * converter whose registered deserializers turn status and grant strings into enum constants.
 * getAccounts depends on that client being built first. Bound components reach the running
 * instance through RestBinder and call getAccounts, which answers asynchronously on both success
 * and failure. Account instances compare by organisation name, so lists of them can be sorted.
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
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Query;

import se.gov.melrolia.services.mock.MockServer;
import se.gov.melrolia.util.NaturalOrderComparator;

public class AccountsRestService extends MMRestServiceBase {

    /**
     * Shared by every Account.compareTo call, so all instances use one comparator.
     */
    static NaturalOrderComparator naturalOrderComparator = new NaturalOrderComparator();

    private static final String LOG_TAG = "AccountsRestService";

    /**
     * Built in onCreate and used by getAccounts; it stays null until onCreate has run, so
     * getAccounts must not be called before that.
     */
    private AccountsRestClient mRest;
    /**
     * One binder per service instance; onBind returns this same object on every bind.
     */
    private IBinder mBinder = new RestBinder();

    /**
     * Issues the request asynchronously and returns at once; the outcome arrives later through
     * callback.getAccountsResult, on either the success or the failure path.
     */
    public void getAccounts(String recipientId, int pageId, int start, int limit, final RestGetAccountsCallback callback) {

        Log.d(LOG_TAG, "getAccounts, recipientId:" + recipientId + " page:" + pageId + " start:" + start + " limit:" + limit);
        mRest.getAccounts(recipientId, pageId, start, limit, new Callback<GetAccountsResult>() {
            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG, "getAccounts fail:" + error);

                // A fresh, empty result is built so the caller still receives a GetAccountsResult;
                // its accounts list stays null, and it is passed with the error to parseErrorCodes
                // before delivery.
                GetAccountsResult result = new GetAccountsResult();
                parseErrorCodes(error, result);

                callback.getAccountsResult(result);
            }

            @Override
            public void success(GetAccountsResult orgs, Response response) {
                Log.d(LOG_TAG, "getAccounts success:" + orgs);
                // The decoded body is passed on as is; the raw Response is not used.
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

        // Skips rebuilding when this instance already holds a client.
        if (mRest == null) {
            Log.d(LOG_TAG, "onCreate, RestAdapter was null, creating new");

            // The two adapters make Gson decode the accountStatus and grantTypes JSON strings
            // through fromKey, so an unrecognised string gives a null field.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(AccountStatus.class, new AccountStatusDeserializer());
            gsonBuilder.registerTypeAdapter(GrantType.class, new GrantTypeDeserializer());

            Gson gson = gsonBuilder.create();

            RestAdapter.Builder builder = new RestAdapter.Builder();
            // Receives the builder before the converter, endpoint and log level are set on it.
            MockServer.mockItMaybe(this, builder);

            // endPoint comes from the base class; HEADERS logging writes request and response
            // headers but not bodies.
            mRest = builder.setConverter(new GsonConverter(gson)).setEndpoint(endPoint).setLogLevel(RestAdapter.LogLevel.HEADERS).build().create(AccountsRestClient.class);
        }
    }

    /**
     * Inner class that Gson fills from each element of the accounts array; the constructor leaves
     * grantType null, since only JSON supplies it.
     */
    public class Account implements Comparable<Account> {

        @SerializedName(value = "grantTypes")
        private GrantType grantType;

        @SerializedName(value = "noOfUnread")
        private int noOfUnread = 0;

        @SerializedName(value = "accountStatus")
        private AccountStatus accountStatus;

        @SerializedName(value = "orgName")
        private String orgName;

        @SerializedName(value = "personOrgNummer")
        private String personOrgNummer;

        public Account(AccountStatus accountStatus, int noOfUnread, String orgName, String personOrgNummer) {
            this.accountStatus = accountStatus;
            this.noOfUnread = noOfUnread;
            this.orgName = orgName;
            this.personOrgNummer = personOrgNummer;
        }

        /**
         * Orders accounts by organisation name and places an argument that is null or has no name
         * first. Examples: this "Beta" against an argument with a null name gives 1; this null
         * name against "Alfa" gives -1.
         */
        @Override
        public int compareTo(Account another) {

            // An argument with a null or empty name ranks this account after it, or level with it
            // when this name is null or empty too.
            if( another == null || another.getOrgName() == null || another.getOrgName().isEmpty())
                return (orgName == null || orgName.isEmpty()) ? 0 : 1;

            // Reached only when the argument has a non-empty name, so in effect this asks whether
            // this account's own name is null, and that ranks it first.
            if( orgName == null || another.getOrgName() == null || another.getOrgName().isEmpty())
                return -1;

            // Both names are upper-cased first, so "alfa" and "ALFA" reach the comparator as
            // identical input.
            return AccountsRestService.naturalOrderComparator.compareNatural(orgName.toUpperCase(), another.getOrgName().toUpperCase());

        }

        public AccountStatus getAccountStatus() {
            return accountStatus;
        }

        public GrantType getGrantType() {
            return grantType;
        }

        public int getNoOfUnread() {
            return noOfUnread;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getPersonOrgNummer() {
            return personOrgNummer;
        }

        @Override
        public String toString() {
            return "Account{" +
                    "accountStatus=" + accountStatus +
                    ", grantType=" + grantType +
                    ", noOfUnread=" + noOfUnread +
                    ", orgName='" + orgName + '\'' +
                    ", personOrgNummer='" + personOrgNummer + '\'' +
                    '}';
        }
    }

    /**
     * Each key equals its constant's name; fromKey matches incoming JSON strings against the key.
     */
    public enum AccountStatus {
        COMPLETE("COMPLETE"),
        MISSING("MISSING"),
        INCOMPLETE("INCOMPLETE"),
        INACTIVE("INACTIVE"),
        INACTIVE_INCOMPLETE("INACTIVE_INCOMPLETE"),
        NATIVE_INACTIVE_EXTERNAL_INCOMPLETE("NATIVE_INACTIVE_EXTERNAL_INCOMPLETE"),
        NATIVE_INACTIVE_EXTERNAL_COMPLETE("NATIVE_INACTIVE_EXTERNAL_COMPLETE"),
        EXTERNAL_COMPLETE("EXTERNAL_COMPLETE"),
        EXTERNAL_INCOMPLETE("EXTERNAL_INCOMPLETE");

        private final String key;
        AccountStatus(String key) {
            this.key = key;
        }

        private String getKey() {
            return key;
        }

        /**
         * Scans every constant in declaration order; returns null when nothing matches, including
         * for a null key, because equals(null) is false.
         */
        public static AccountStatus fromKey(String key) {

            for (AccountStatus item : AccountStatus.values()) {
                if (item.getKey().equals(key)) {
                    return item;
                }
            }

            return null;
        }
    }

    public class AccountStatusDeserializer implements JsonDeserializer<AccountStatus> {
        @Override
        public AccountStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            String key = json.getAsJsonPrimitive().getAsString();
            Log.d("AccountsRestService", "deserialize, key:" + key);
            Log.d("AccountsRestService", "deserialize, enum result:" + AccountStatus.fromKey(key));

            return AccountStatus.fromKey(key);
        }
    }

    /**
     * Retrofit turns this into GET /overview/accountsEx with recipientId, page, start and limit as
     * query parameters; the void return with a Callback makes the call asynchronous.
     */
    public interface AccountsRestClient {
        @GET("/overview/accountsEx")
        void getAccounts(@Query("recipientId") String recipientId, @Query("page") int pageId, @Query("start") int start, @Query("limit") int limit, Callback<GetAccountsResult> cb);
    }

    /**
     * message has no SerializedName, so Gson maps it by its field name; setMessage lets code set
     * it after decoding.
     */
    public class GetAccountsResult extends RestServiceResultBase {
        @SerializedName(value = "accounts")
        private List<Account> accounts;

        /**
         * Decoded from the JSON key of the same name; stays false when that key is absent.
         */
        @SerializedName(value = "bolagsverketMaxedOut")
        private boolean bolagsverketMaxedOut;

        private String message;

        public GetAccountsResult() {
        }

        public List<Account> getAccounts() {
            return accounts;
        }

        public String getMessage() {
            return message;
        }

        public boolean isBolagsverketMaxedOut() {
            return bolagsverketMaxedOut;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "GetAccountsResult{" +
                    "message='" + message + '\'' +
                    ", accounts=" + accounts +
                    ", bolagsverketMaxedOut=" + bolagsverketMaxedOut +
                    '}';
        }
    }

    /**
     * As with AccountStatus, the keys match the constant names; the JSON field grantTypes is
     * decoded into one constant, not a list.
     */
    public enum GrantType {
        AUTHORIZED_ROLE("AUTHORIZED_ROLE"),
        CONSENT("CONSENT"),
        AUTHORIZED_SIGNATORY("AUTHORIZED_SIGNATORY");

        private final String key;

        GrantType(String key) {
            this.key = key;
        }

        private String getKey() {
            return key;
        }

        /**
         * Same lookup rule as AccountStatus.fromKey: returns null for any unmatched or null key.
         */
        public static GrantType fromKey(String key) {

            for (GrantType item : GrantType.values()) {
                if (item.getKey().equals(key)) {
                    return item;
                }
            }

            return null;
        }


    }

    public class GrantTypeDeserializer implements JsonDeserializer<GrantType> {
        @Override
        public GrantType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Same pattern as AccountStatusDeserializer; an unknown string leaves
            // Account.grantType null.
            String key = json.getAsJsonPrimitive().getAsString();
            Log.d("AccountsRestService", "deserialize, key:" + key);
            Log.d("AccountsRestService", "deserialize, enum result:" + GrantType.fromKey(key));

            return GrantType.fromKey(key);
        }
    }

    /**
     * Gives bound clients the enclosing service instance so they can call getAccounts on it
     * directly.
     */
    public class RestBinder extends Binder {
        public AccountsRestService getService() {
            return AccountsRestService.this;
        }
    }

    /**
     * Implemented by callers of getAccounts; it receives the result on both the success path and
     * the failure path.
     */
    public interface RestGetAccountsCallback {
        void getAccountsResult(GetAccountsResult result);
    }
}
