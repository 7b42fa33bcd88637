/*
 * Shows employer details as an expandable list, with each group as a header row and its items as
 * child rows. The adapter inflates one layout per row kind and passes the group to
 * EmployerDetailGroupViewHolder for its title and colour. It passes each child item to
 * EmployerDetailChildViewHolder. reloadData redraws the list after the group data changes.
 */
package com.example.josh.chuangxing.EmployerDetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.josh.chuangxing.R;
import com.thoughtbot.expandablerecyclerview.ExpandableListUtils;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class EmployerDetailAdapter extends ExpandableRecyclerViewAdapter<EmployerDetailGroupViewHolder, EmployerDetailChildViewHolder> {
    public EmployerDetailAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    public EmployerDetailGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_employer_detail_group_view, parent, false);
        return new EmployerDetailGroupViewHolder(view);
    }

    public EmployerDetailChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_employer_detail_child_view, parent, false);
        return new EmployerDetailChildViewHolder(view);
    }

    public void onBindChildViewHolder(EmployerDetailChildViewHolder holder, int flatPosition,
                                      ExpandableGroup group, int childIndex) {

       // childIndex counts within this group's own items, not the flat list position. The cast
       // throws ClassCastException if a group holds anything other than EmployerDetailItemObj.
       EmployerDetailItemObj item = (EmployerDetailItemObj) group.getItems().get(childIndex);
        holder.onBind(item);
    }

    @Override
    public void onBindGroupViewHolder(EmployerDetailGroupViewHolder holder, int flatPosition,
                                      ExpandableGroup group) {

        holder.setTitle(group);
    }


    public void reloadData() {
        // Refreshes the library's per-group bookkeeping first, so it matches the current groups
        // before every row is redrawn.
        ExpandableListUtils.notifyGroupDataChanged(this);
        this.notifyDataSetChanged();
    }

}
