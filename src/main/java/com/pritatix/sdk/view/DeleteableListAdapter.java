/*
 * Shows a caller-owned list of strings in rows inflated from the given layout, putting each string
 * in the given text view. Each row's delete view removes its string, either right away or after a
 * confirm dialog. It then tells the delete listener and refreshes the list.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

import java.util.List;

/**
 * Rows of names, each with a "delete" view that removes the row (after a confirm when asked).
 */
public class DeleteableListAdapter extends BaseAdapter {
    public interface OnDeleteListener {
        void delete(String item);
    }

    private final Activity mActivity;
    private final int mLayoutId;
    private final int mTextId;
    /**
     * This is the caller's list itself, not a copy, so removals change it in place.
     */
    private final List<String> mItems;
    private OnDeleteListener mDeleteListener;
    private boolean mNeedConfirm;

    public DeleteableListAdapter(Activity activity, int layoutId, int textId, List<String> items) {
        mActivity = activity;
        mLayoutId = layoutId;
        mTextId = textId;
        mItems = items;
    }

    public void setDeleteListener(OnDeleteListener listener) {
        mDeleteListener = listener;
    }

    public void setNeedConfirm(boolean needConfirm) {
        mNeedConfirm = needConfirm;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and the click listener is set again on each bind so it
        // captures this position's string.
        View row = convertView != null ? convertView : View.inflate(mActivity, mLayoutId, null);
        final String item = mItems.get(position);
        ((TextView) row.findViewById(mTextId)).setText(item);
        // The row layout must hold a view whose id resource is named delete, looked up by name.
        View delete = row.findViewById(ResUtil.getResId(mActivity, "id", "delete"));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mNeedConfirm) {
                    remove(item);
                    return;
                }
                // The message has its XXX mark replaced with the string. Cancel has no listener,
                // so it only closes the dialog.
                new CustomAlertDialog(mActivity)
                        .setMessage(ResUtil.getString(mActivity, "lt_delete_account_msg").replace("XXX", item))
                        .setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), null)
                        .setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                remove(item);
                            }
                        }).create().show();
            }
        });
        return row;
    }

    /**
     * Removes by value, so with duplicate names the first equal entry goes. The listener hears of
     * the removal before the list redraws.
     */
    private void remove(String item) {
        mItems.remove(item);
        if (mDeleteListener != null) {
            mDeleteListener.delete(item);
        }
        notifyDataSetChanged();
    }
}
