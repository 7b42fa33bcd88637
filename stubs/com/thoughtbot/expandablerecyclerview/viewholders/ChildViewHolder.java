/*
 * Small replacement for com.thoughtbot:expandablerecyclerview, an outside library that no registry
 * here serves: the holder of an item row under an expanded group.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
