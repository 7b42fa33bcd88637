/*
 * Small replacement for com.thoughtbot:expandablerecyclerview, an outside library that no registry
 * here serves: the holder of a group row. ExpandableRecyclerViewAdapter makes a tap on its item
 * view show or hide the group's items.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}
