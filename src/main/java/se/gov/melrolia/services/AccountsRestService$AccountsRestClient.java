package se.gov.melrolia.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface AccountsRestService$AccountsRestClient {
    /**
     * Paging is passed as page, start and limit query parameters together.
     */
    @GET("/overview/accountsEx")
    void getAccounts(@Query("recipientId") String recipientId, @Query("page") int pageId, @Query("start") int start, @Query("limit") int limit, Callback<AccountsRestService$GetAccountsResult> cb);
}
