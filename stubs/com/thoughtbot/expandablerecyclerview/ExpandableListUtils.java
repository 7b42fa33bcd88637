/*
 * Small replacement for com.thoughtbot:expandablerecyclerview, an outside library that no registry
 * here serves: helpers for an adapter whose group list has changed.
 */
package com.thoughtbot.expandablerecyclerview;

public class ExpandableListUtils {

    /**
     * Forgets which groups were expanded, so a changed group list starts with every group
     * collapsed. The caller then redraws the rows with notifyDataSetChanged().
     */
    public static void notifyGroupDataChanged(ExpandableRecyclerViewAdapter adapter) {
        adapter.expandedGroups.clear();
    }
}
