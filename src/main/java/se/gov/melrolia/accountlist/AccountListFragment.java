/*
 * Loads the user's accounts and shows them grouped by status. onCreate binds AccountsRestService;
 * AccountsServiceConnection then stores the service in restService and makes the first getAccounts
 * call, and a pull-to-refresh repeats the call. Each result arrives in getAccountsResult, which
 * sorts the accounts into five groups and builds a new AccountListAdapter with a header for each
 * non-empty group. Unless the result is flagged as maxed out, it then asks the activity for
 * deferred navigation. Taps on account rows reach the hosting activity through
 * OnAccountSelectedListener.
 */
package se.gov.melrolia.accountlist;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.gov.melrolia.R;
import se.gov.melrolia.services.AccountsRestService;
import se.gov.melrolia.services.AccountsRestService.Account;
import se.gov.melrolia.services.AccountsRestService.AccountStatus;
import se.gov.melrolia.services.AccountsRestService.GetAccountsResult;
import se.gov.melrolia.services.AccountsRestService.GrantType;
import se.gov.melrolia.services.AccountsRestService.RestGetAccountsCallback;
import se.gov.melrolia.services.MMRestServiceBase.RestServiceResult;
import se.gov.melrolia.util.DialogUtils;

/**
 * A list fragment representing a list of Accounts.
 * <p>
 * Activities containing this fragment MUST implement the
 * {@link OnAccountSelectedListener} interface.
 */
public class AccountListFragment extends ListFragment implements OnRefreshListener, RestGetAccountsCallback {

    private AccountListAdapter adapter;
    /**
     * Static, so it is shared across fragment instances; it is set here only when a result reports
     * the maxed-out flag.
     */
    private static boolean bolagsverketMaxedOut = false;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * True only between a pull-to-refresh and its result, so the refresh indicator is completed
     * for a refresh and not for the initial load.
     */
    private boolean waitingForAccounts = false;

    private OnAccountSelectedListener listener;

    /**
     * Set by AccountsServiceConnection once binding completes; null until then.
     */
    AccountsRestService restService = null;

    /**
     * Keeps the input order; the callers sort the result afterwards.
     */
    private List<Account> filterByStatus(List<Account> accounts, AccountStatus status) {
        List<Account> filteredAccounts = new ArrayList<Account>();

        for (Account a : accounts) {
            if (a.getAccountStatus() == status) {
                filteredAccounts.add(a);
            }
        }

        return filteredAccounts;
    }

    private List<Account> filterByStatusAndGrant(List<Account> accounts,
            AccountStatus status,
            GrantType grant) {
        List<Account> filteredAccounts = new ArrayList<Account>();

        for (Account a : accounts) {
            if (a.getAccountStatus() == status && a.getGrantType() == grant) {
                filteredAccounts.add(a);
            }
        }

        return filteredAccounts;
    }

    /**
     * Complete accounts held through a role or as signatory; the two sublists are joined here, and
     * the caller then sorts them together.
     */
    private List<Account> authorizedAccounts(GetAccountsResult result) {
        List<Account> authorizedAccounts = new ArrayList<Account>();

        authorizedAccounts.addAll(filterByStatusAndGrant(result.getAccounts(), AccountStatus.COMPLETE,
                GrantType.AUTHORIZED_ROLE));
        authorizedAccounts.addAll(filterByStatusAndGrant(result.getAccounts(), AccountStatus.COMPLETE,
                GrantType.AUTHORIZED_SIGNATORY));

        return authorizedAccounts;
    }

    /**
     * MISSING and INACTIVE accounts together form the missing group.
     */
    private List<Account> missingAccounts(GetAccountsResult result) {
        List<Account> missingAccounts = new ArrayList<Account>();

        missingAccounts.addAll(filterByStatus(result.getAccounts(), AccountStatus.MISSING));
        missingAccounts.addAll(filterByStatus(result.getAccounts(), AccountStatus.INACTIVE));

        return missingAccounts;
    }

    private List<Account> incompleteAccounts(GetAccountsResult result) {
        List<Account> incompleteAccounts = new ArrayList<Account>();

        incompleteAccounts.addAll(filterByStatus(result.getAccounts(), AccountStatus.INCOMPLETE));
        incompleteAccounts.addAll(filterByStatus(result.getAccounts(), AccountStatus.INACTIVE_INCOMPLETE));

        return incompleteAccounts;
    }

    /**
     * Collects the four statuses that have an external part into the external group.
     */
    private List<Account> externalAccounts(GetAccountsResult result) {
        List<Account> unavailableAccounts = new ArrayList<Account>();

        unavailableAccounts.addAll(filterByStatus(result.getAccounts(), AccountStatus.EXTERNAL_COMPLETE));
        unavailableAccounts.addAll(filterByStatus(result.getAccounts(), AccountStatus.NATIVE_INACTIVE_EXTERNAL_INCOMPLETE));
        unavailableAccounts.addAll(filterByStatus(result.getAccounts(), AccountStatus.NATIVE_INACTIVE_EXTERNAL_COMPLETE));
        unavailableAccounts.addAll(filterByStatus(result.getAccounts(), AccountStatus.EXTERNAL_INCOMPLETE));

        return unavailableAccounts;
    }

    @Override
    public void onRefreshStarted(View view) {

        Log.d("AccountListFragment", "onRefreshStarted!");

        // Shows the progress view over the list while the reload runs; getAccountsResult hides it
        // again.
        DialogUtils.showProgress(true, this.getActivity().getApplicationContext(),
                getActivity().findViewById(R.id.account_list_progress_status),
                getActivity().findViewById(R.id.account_list));

        TextView progressText = (TextView) getActivity().findViewById(R.id.login_status_message);
        progressText.setText(getString(R.string.general_mm_error));

        progressText.setText("Uppdaterar kontoöversikt...");

        // Marks this request as a refresh, so its result will end the pull-to-refresh animation.
        waitingForAccounts = true;
        // Same request as the first load in AccountsServiceConnection; the answer comes back
        // through getAccountsResult.
        restService.getAccounts(AccountListActivity.getInitialUser(), 1, 0, 50, this);
    }

    @Override
    public void getAccountsResult(GetAccountsResult result) {
        Log.d("AccountListFragment", "getAccountsResult called. result:" + result);
        // Only a refresh started the pull indicator, so only a refresh completes it.
        if (waitingForAccounts) {
            pullToRefreshLayout.setRefreshComplete();
            waitingForAccounts = false;
        }
        DialogUtils.showProgress(false, this.getActivity().getApplicationContext(),
                getActivity().findViewById(R.id.account_list_progress_status),
                getActivity().findViewById(R.id.account_list));

        // Success needs a result with no message and a non-null account list. A null result, a
        // message or a missing list falls through to the branches below.
        if (result != null && result.getMessage() == null && result.getAccounts() != null) {
            List<Account> authorizedAccounts = authorizedAccounts(result);
            // Each group is sorted by Account's own ordering before its rows are added.
            Collections.sort(authorizedAccounts);
            List<Account> incompleteAccounts = incompleteAccounts(result);
            Collections.sort(incompleteAccounts);
            List<Account> missingAccounts = missingAccounts(result);
            Collections.sort(missingAccounts);
            List<Account> externalIncompleteAndCompleteAccounts = externalAccounts(result);
            Collections.sort(externalIncompleteAndCompleteAccounts);

            // Complete accounts held by consent form their own group. A complete account whose
            // grant is not one of the three checked, or an account whose status is outside every
            // group, is not added to the list.
            List<Account> consentAccounts = filterByStatusAndGrant(result.getAccounts(),
                    AccountStatus.COMPLETE, GrantType.CONSENT);
            Collections.sort(consentAccounts);
            // Each result builds a fresh adapter that replaces the old one, so a refresh never
            // duplicates rows.
            adapter = new AccountListAdapter(getActivity());

            // Groups are added in a fixed order: authorized, consent, external, incomplete,
            // missing. An empty group gets no header, so two authorized accounts and one missing
            // account give a header, two accounts, a header and one account.
            if (authorizedAccounts.size() > 0) {
                adapter.addHeader(getString(R.string.account_list_complete_header));
                for (Account a : authorizedAccounts) {
                    adapter.addAccount(a);
                }
            }

            if (consentAccounts.size() > 0) {
                adapter.addHeader(getString(R.string.account_list_consent_header));
                for (Account a : consentAccounts) {
                    adapter.addAccount(a);
                }
            }

            if (externalIncompleteAndCompleteAccounts.size() > 0) {
                adapter.addHeader(getString(R.string.account_list_external_header));
                for (Account a : externalIncompleteAndCompleteAccounts) {
                    adapter.addAccount(a);
                }
            }

            if (incompleteAccounts.size() > 0) {
                adapter.addHeader(getString(R.string.account_list_incomplete_header));
                for (Account a : incompleteAccounts) {
                    adapter.addAccount(a);
                }
            }

            if (missingAccounts.size() > 0) {
                adapter.addHeader(getString(R.string.account_list_missing_header));
                for (Account a : missingAccounts) {
                    adapter.addAccount(a);
                }
            }

            // When the flag is set, the error dialog is shown instead of deferred navigation, so
            // the messages list is not opened automatically.
            if (result.isBolagsverketMaxedOut()) {
                DialogUtils.showErrorDialog(getActivity(), getString(R.string.account_list_error_too_many_companies_header),
                        getString(R.string.account_list_error_too_many_companies), null);
                bolagsverketMaxedOut = true;
            } else {
                ((AccountListActivity) getActivity()).doDeferredNavigation();
            }

            // The adapter is set in both cases, so the accounts are listed even when the maxed-out
            // dialog appears.
            setListAdapter(adapter);
        } else if (result != null && result.getResult().equals(RestServiceResult.LOGIN_TIMEOUT)) {
            Log.e((AccountListFragment.class.getSimpleName()), "Got login timeout");
            DialogUtils.showLoginTimeoutDialog(getActivity());
        } else {
            // Any other failure, including a null result, shows the generic error message.
            DialogUtils.showErrorMessage(getActivity(), null, null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof OnAccountSelectedListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        // Kept for onListItemClick; the check above means this cast cannot fail.
        listener = (OnAccountSelectedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("AccountListFragment", "onCreate");

        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        Log.d("AccountListFragment", "binding service");
        // Binding starts here and is undone in onDestroy; the account request waits for the
        // connection callback.
        activity.bindService(new Intent(activity, AccountsRestService.class), restConnection,
                Context.BIND_AUTO_CREATE);

        // Empty placeholder adapter until the accounts have been loaded.
        List<String> l = new ArrayList<String>();

        // Because this adapter has no rows, onListItemClick can only run once a real adapter has
        // been set.
        setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_activated_1,
                android.R.id.text1, l));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unbindService(restConnection);
    }

    /**
     * Initialised with the field, before any lifecycle method, so it exists when onCreate binds
     * with it.
     */
    private ServiceConnection restConnection = new AccountsServiceConnection(this);

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Header rows hold Strings, so only Account rows are passed on to the listener.
        if (adapter.getItem(position) instanceof Account) {
            Account account = (Account) adapter.getItem(position);

            listener.onAccountSelected(account.getPersonOrgNummer(), account.getAccountStatus());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup vg = (ViewGroup) view;
        // Wraps the fragment's root view, which must be a ViewGroup, in a PullToRefreshLayout.
        // Pulling on the list or empty view calls onRefreshStarted on this fragment.
        pullToRefreshLayout = new PullToRefreshLayout(vg.getContext());

        ActionBarPullToRefresh.from(getActivity())
                .insertLayoutInto(vg)
                .theseChildrenArePullable(android.R.id.list, android.R.id.empty).listener(this)
                .setup(pullToRefreshLayout);
    }

}
