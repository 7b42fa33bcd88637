/*
 * Small replacement for com.thoughtbot:expandablerecyclerview, an outside library that no registry
 * here serves: a RecyclerView adapter showing each group as a row, followed by the group's items
 * while it is expanded. Tapping a group row expands or collapses it.
 */
package com.thoughtbot.expandablerecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int GROUP = 2;
    private static final int CHILD = 1;

    // The caller's own list, so groups it adds later show after it reloads the adapter.
    private List<? extends ExpandableGroup> groups;
    // Expanded groups by identity; ExpandableListUtils.notifyGroupDataChanged clears it.
    final Set<ExpandableGroup> expandedGroups = new HashSet<>();

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    @Override
    public int getItemCount() {
        int count = 0;
        for (ExpandableGroup group : groups) {
            count += rowsOf(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return childIndexAt(position) < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            final GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        toggleGroup(position);
                    }
                }
            });
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableGroup group = groupAt(position);
        int childIndex = childIndexAt(position);
        if (childIndex < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, childIndex);
        }
    }

    /**
     * Shows or hides the items of the group whose row is at this flat position.
     */
    private void toggleGroup(int groupPosition) {
        ExpandableGroup group = groupAt(groupPosition);
        // Unlike the library, this adapter tells no expand or collapse listener about the change.
        if (expandedGroups.remove(group)) {
            notifyItemRangeRemoved(groupPosition + 1, group.getItemCount());
        } else {
            expandedGroups.add(group);
            notifyItemRangeInserted(groupPosition + 1, group.getItemCount());
        }
    }

    private int rowsOf(ExpandableGroup group) {
        return 1 + (expandedGroups.contains(group) ? group.getItemCount() : 0);
    }

    private ExpandableGroup groupAt(int position) {
        for (ExpandableGroup group : groups) {
            int rows = rowsOf(group);
            if (position < rows) {
                return group;
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    /**
     * The item index within its group of the row at this flat position, or -1 for a group row.
     */
    private int childIndexAt(int position) {
        for (ExpandableGroup group : groups) {
            int rows = rowsOf(group);
            if (position < rows) {
                return position - 1;
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }
}
