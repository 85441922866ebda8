/*
 * Backs the sectioned account list. Headers and accounts are appended in display order into one
 * list, and header positions are kept in a set so that each row gets one of two view types.
 * getView inflates or reuses a row for its type and fills account rows with the number, unread
 * count, name and an inactive suffix.
 */
package se.gov.melrolia.accountlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import se.gov.melrolia.R;
import se.gov.melrolia.services.AccountsRestService.Account;
import se.gov.melrolia.services.AccountsRestService.AccountStatus;

public class AccountListAdapter extends BaseAdapter {

    /**
     * Raw list that mixes String headers and Account rows; an index here is the list position, and
     * getView casts each entry according to its view type.
     */
    private ArrayList mData = new ArrayList();
    /**
     * Indices in mData that hold headers: for example, a header, two accounts and then a header
     * give {0, 3}.
     */
    private TreeSet<Integer> mHeaderPositions = new TreeSet<Integer>();

    private LayoutInflater mInflater;
    private final Context context;

    public AccountListAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void addHeader(final String header) {
        mData.add(header);
        // After the add, the header's index is the last one in the list.
        mHeaderPositions.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    public void addAccount(final Account account) {
        mData.add(account);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for header rows and 0 for account rows; the value must stay below getViewTypeCount.
        return mHeaderPositions.contains(position) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // With two types, ListView only hands back a recycled view of the same type, so the tag
        // casts in getView match the holder class.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        // When view is not null, we can reuse it directly, there is no need to
        // re-inflate it.
        // We only inflate a new View when the view supplied by ListView is
        // null.

        switch (type) {
            case 0:
                AccountRowHolder accountRowHolder = null;
                if (view == null) {
                    view = mInflater.inflate(R.layout.account_list_item, null);
                    accountRowHolder = new AccountRowHolder();
                    accountRowHolder.nameView = (TextView) view.findViewById(R.id.accountName);
                    accountRowHolder.numberView = (TextView) view
                            .findViewById(R.id.accountId);
                    accountRowHolder.unreadView = (TextView) view
                            .findViewById(R.id.noOfUnread);
                    view.setTag(accountRowHolder);
                } else {
                    accountRowHolder = (AccountRowHolder) view.getTag();
                }
                // Every bind resets the number text first, so the inactive suffix appended below
                // does not pile up on recycled views.
                Account acc = (Account) mData.get(position);
                accountRowHolder.numberView.setText(acc.getPersonOrgNummer());
                // INVISIBLE rather than GONE keeps the badge's space in the layout when there are
                // no unread messages.
                if (acc.getNoOfUnread() == 0) {
                    accountRowHolder.unreadView.setVisibility(View.INVISIBLE);
                } else {
                    accountRowHolder.unreadView.setText(Integer.toString(acc
                            .getNoOfUnread()));
                    accountRowHolder.unreadView.setVisibility(View.VISIBLE);
                }

                // An account with no organisation name gets the personal-account label instead.
                if (acc.getOrgName() == null || acc.getOrgName().isEmpty()) {
                    accountRowHolder.nameView.setText(context.getText(R.string.account_list_personal_account));
                } else {
                    accountRowHolder.nameView.setText(acc.getOrgName());
                }

                // These four inactive statuses get a suffix appended to the number text.
                if (acc.getAccountStatus().equals(AccountStatus.INACTIVE) ||
                        acc.getAccountStatus().equals(AccountStatus.INACTIVE_INCOMPLETE) ||
                        acc.getAccountStatus().equals(AccountStatus.NATIVE_INACTIVE_EXTERNAL_COMPLETE) ||
                        acc.getAccountStatus().equals(AccountStatus.NATIVE_INACTIVE_EXTERNAL_INCOMPLETE)) {
                    accountRowHolder.numberView.setText(accountRowHolder.numberView.getText().toString() +
                            context.getText(R.string.account_list_inactive_account));
                }

                break;
            case 1:
                AccountHeaderHolder accountHeaderHolder = null;

                if (view == null) {
                    view = mInflater.inflate(R.layout.account_list_header, null);
                    accountHeaderHolder = new AccountHeaderHolder();
                    accountHeaderHolder.titleView = (TextView) view
                            .findViewById(R.id.header);
                    view.setTag(accountHeaderHolder);
                } else {
                    accountHeaderHolder = (AccountHeaderHolder) view.getTag();
                }

                final String headerTitle = (String) mData.get(position);
                accountHeaderHolder.titleView.setText(headerTitle);
                view.setTag(accountHeaderHolder);
                break;
        }

        return view;
    }

}
