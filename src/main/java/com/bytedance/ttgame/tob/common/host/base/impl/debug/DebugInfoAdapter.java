/*
 * Binds DebugInfoEntry rows to RecyclerView items, each with a name view and a value view whose
 * ids are found by name through DynamicR. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which forward to the typed createItemViewHolder and bindItemViewHolder. The
 * list given to the constructor is read by index and never changed here. A long press on a value
 * copies it to the clipboard and shows a short toast naming the entry.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.android.ClipboardCompat;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;

/**
 * Extends the raw RecyclerView.Adapter type, so the bridge methods below cast holders to
 * DebugInfoViewHolder.
 */
public class DebugInfoAdapter extends RecyclerView.Adapter {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The caller's list itself, not a copy; later changes show only after the caller notifies the
     * adapter.
     */
    private ArrayList<DebugInfoEntry> entries;

    public DebugInfoAdapter(ArrayList<DebugInfoEntry> entries) {
        this.entries = entries;
    }

    @NonNull
    public DebugInfoViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this, changeQuickRedirect, false, "69cb3992923de94263013b40bf22cd48");
        if (proxy != null) {
            return (DebugInfoViewHolder) proxy.result;
        }
        // Passing parent with attachToRoot false applies the item layout's parameters while
        // leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(DynamicR.getResId("item_debug_info", "layout"), parent, false);
        return new DebugInfoViewHolder(view);
    }

    public void bindItemViewHolder(@NonNull DebugInfoViewHolder holder, int position) {
        if (PatchProxy.proxy(new Object[]{holder, new Integer(position)}, this, changeQuickRedirect, false, "e66a30bcc862f375ac77befaea6cfc75") != null) {
            return;
        }

        DebugInfoEntry entry = entries.get(position);
        holder.nameView.setText(entry.name);
        holder.valueView.setText(entry.value);
        // A new listener is set on each bind, replacing the one from the holder's previous row, so
        // a recycled view copies its current entry.
        holder.valueView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Here this is the anonymous listener, not the adapter.
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, "3e95f4740df4b95fd99ce41f2b428f29");
                if (proxy != null) {
                    return (Boolean) proxy.result;
                }

                Context context = v.getContext();
                String value = entry.value;

                try {
                    // A null context or empty value skips the clipboard write.
                    if (context != null && !StringUtils.isEmpty(value)) {
                        ClipboardCompat.setText(context, "", value);
                    }
                    Toast.makeText(context, entry.name + "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "04c60b8e0c82ce95723ae77eee48c242");
        if (proxy != null) {
            return (int) proxy.result;
        }

        // A null list counts as zero rows instead of throwing.
        return entries == null ? 0 : entries.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this, changeQuickRedirect, false, "69cb3992923de94263013b40bf22cd48");
        if (proxy != null) {
            return (RecyclerView.ViewHolder) proxy.result;
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (PatchProxy.proxy(new Object[]{holder, new Integer(position)}, this, changeQuickRedirect, false, "b791768397271113b54609756d5e4e5a") != null) {
            return;
        }

        // The cast holds because the local creation path builds only DebugInfoViewHolder
        // instances.
        bindItemViewHolder((DebugInfoViewHolder) holder, position);
    }

    /**
     * Looks up both text views once per holder, so binding only sets text and the listener.
     */
    protected static class DebugInfoViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView valueView;

        public DebugInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(DynamicR.getResId("tv_name", "id"));
            valueView = itemView.findViewById(DynamicR.getResId("tv_value", "id"));
        }
    }
}
