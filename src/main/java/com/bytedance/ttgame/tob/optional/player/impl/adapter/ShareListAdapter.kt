/*
 * Shows a list of share targets in a RecyclerView, one row per ShareItem, filling each row's icon
 * and name from the item. The layout and view ids are looked up by name through DynamicR at
 * runtime, so the row layout must define iv_app_icon and tv_app_name. Clicks are not handled here:
 * the row's position goes to the caller's onItemClick.
 */
package com.bytedance.ttgame.tob.optional.player.impl.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR

import jaldalix.optional.player.ShareItem

class ShareListAdapter(private val shareItems: List<ShareItem>, private val onItemClick: (Int) -> Unit) :
    RecyclerView.Adapter<ShareListAdapter.ShareViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(DynamicR.getResId("union_player_item_share_list", "layout"), parent, false)
        return ShareViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
        val item = shareItems[position]
        // The listener is replaced on every bind, so a recycled row reports the position it was
        // last bound to.
        holder.itemView.setOnClickListener {
            onItemClick(position)
        }
        // The icon is set as the view's background, not as its image source.
        holder.iconView.background = item.shareIcon
        holder.nameView.text = item.shareName
    }

    override fun getItemCount(): Int = shareItems.size

    class ShareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(DynamicR.getResId("iv_app_icon", "id"))
        val nameView: TextView = itemView.findViewById(DynamicR.getResId("tv_app_name", "id"))
    }
}
