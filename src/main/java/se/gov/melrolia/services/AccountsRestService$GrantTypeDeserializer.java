package se.gov.melrolia.services;

import android.util.Log;

import com.google.a.u;
import com.google.a.v;
import com.google.a.w;

import java.lang.reflect.Type;

/**
 * Converts the JSON string value of grantTypes into the enum.
 */
public class AccountsRestService$GrantTypeDeserializer implements v<AccountsRestService$GrantType> {
    final AccountsRestService service;

    public AccountsRestService$GrantTypeDeserializer(AccountsRestService service) {
        this.service = service;

    }

    @Override
    public AccountsRestService$GrantType deserialize(w json, Type typeOfT, u context) {
        // Assumes the element is a JSON primitive string.
        String key = json.m().b();
        Log.d("AccountsRestService", "deserialize, key:" + key);
        Log.d("AccountsRestService", "deserialize, enum result:" + AccountsRestService$GrantType.fromKey(key));

        // An unrecognised grant type yields null rather than an exception.
        return AccountsRestService$GrantType.fromKey(key);
    }
}
