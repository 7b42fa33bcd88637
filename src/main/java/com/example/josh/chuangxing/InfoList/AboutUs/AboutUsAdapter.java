/*
 * Feeds expandable groups of Info items to an expandable RecyclerView. Each group header row shows
 * the group's title, and each child row shows one Info's content entries. Rows are inflated from
 * two layouts, and binding is handed to the group and child view holders.
 */
package com.example.josh.chuangxing.InfoList.AboutUs;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.josh.chuangxing.InfoList.Info;
import com.example.josh.chuangxing.R;
import com.thoughtbot.expandablerecyclerview.ExpandableListUtils;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class AboutUsAdapter extends ExpandableRecyclerViewAdapter<AboutUsGroupViewHolder, AboutUsChildViewHolder> {

    public AboutUsAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public AboutUsGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_about_us_group_view, parent, false);
        return new AboutUsGroupViewHolder(view);
    }

    @Override
    public AboutUsChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_about_us_child_view, parent, false);
        return new AboutUsChildViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(AboutUsChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {

        // The group's items are cast to Info, so every group given to the constructor must hold
        // Info items; childIndex picks the item within its group. The log reads content entry 0,
        // so each bound Info needs at least one content entry.
        Info info = (Info) group.getItems().get(childIndex);
        Log.d("contenttest", info.getContent().get(0) + " aaaaa " + String.valueOf(group.getItemCount()) +"   " +String.valueOf(childIndex));
        holder.onBind(info.getContent());
    }

    @Override
    public void onBindGroupViewHolder(AboutUsGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.setHeaderTitle(group);
    }

    /**
     * Call this after the groups change: the library helper refreshes its group data first, then
     * every row is redrawn.
     */
    public void reloadData(){
        ExpandableListUtils.notifyGroupDataChanged(this);
        notifyDataSetChanged();
    }
}
