package se.gov.melrolia.services;

import android.util.Log;

import com.google.a.u;
import com.google.a.v;
import com.google.a.w;

import java.lang.reflect.Type;

/**
 * Converts the JSON string value of accountStatus into the enum.
 */
public class AccountsRestService$AccountStatusDeserializer implements v<AccountsRestService$AccountStatus> {
    final AccountsRestService service;

    public AccountsRestService$AccountStatusDeserializer(AccountsRestService service) {
        this.service = service;
    }

    @Override
    public AccountsRestService$AccountStatus deserialize(w json, Type typeOfT, u context) {
        // Assumes the element is a JSON primitive string.
        String key = json.m().b();
        Log.d("AccountsRestService", "deserialize, key:" + key);
        Log.d("AccountsRestService", "deserialize, enum result:" + AccountsRestService$AccountStatus.fromKey(key));

        // An unrecognised status yields null rather than an exception, so the account still
        // parses.
        return AccountsRestService$AccountStatus.fromKey(key);
    }
}
