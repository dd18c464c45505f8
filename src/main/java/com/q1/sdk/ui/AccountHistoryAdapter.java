/*
 * Backs a list view of saved account histories, one row per entry with a label and a delete
 * button. The constructor keeps the caller's list reference, so deletions made here also shrink
 * the caller's list. A delete click removes the account from the persistent store through
 * AccountHistoryManager, drops it from the list, redraws the rows and then tells the optional
 * AccountDeleteListener. A null list is shown as zero rows.
 */
package com.q1.sdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.database.bean.AccountHistory;
import com.q1.sdk.internal.database.dao.AccountHistoryManager;

import java.util.List;

public class AccountHistoryAdapter extends BaseAdapter {
    private List<AccountHistory> accounts;
    private AccountDeleteListener listener;

    public AccountHistoryAdapter(List<AccountHistory> accounts) {
        this.accounts = accounts;
    }

    public void setListener(AccountDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position in that case.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    public AccountHistory getAccount(int position) {
        // Returns null only when the list is null; an out-of-range position still throws from
        // List.get.
        return accounts == null ? null : accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever an earlier entry is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and reused; the holder cached in the tag saves repeated
        // findViewById lookups on recycled views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(SdkManager.getInstance().getActivity()).inflate(
                    ResourceIds.getLayoutRes("q1_item_account"), parent, false);
            holder.label = convertView.findViewById(ResourceIds.getIdRes("q1_account_label"));
            holder.deleteButton = convertView.findViewById(ResourceIds.getIdRes("q1_account_delete"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AccountHistory account = getAccount(position);
        if (account != null) {
            holder.label.setText(account.getAccount());
            // The click listener is set again on every bind so a recycled row deletes the account
            // it now shows, not the one it showed before.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Order matters: the store is updated first, then the list and the view, and
                    // the listener runs last so it sees the adapter already updated.
                    AccountHistoryManager.getInstance().deleteAccount(account.getAccount());
                    accounts.remove(position);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onDelete(account);
                    }
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        TextView label;
        View deleteButton;
    }

    public interface AccountDeleteListener {
        void onDelete(AccountHistory account);
    }
}
