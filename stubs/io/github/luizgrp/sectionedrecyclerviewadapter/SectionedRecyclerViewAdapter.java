/*
 * Small replacement for io.github.luizgrp.sectionedrecyclerviewadapter, an outside library that no
 * registry here serves: a RecyclerView adapter laying its sections out one after another, each as
 * its header row then its item rows, inflated from the section's layouts and bound by the section.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types: section index * 2, plus 0 for its header or 1 for its items.
    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private final List<StatelessSection> sections = new ArrayList<>();

    public SectionedRecyclerViewAdapter() {
    }

    /**
     * Unlike the library, whose addSection returns the section's generated tag, this returns
     * nothing.
     */
    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            // Every section counts a header row here; the library counts one only when the section
            // has a header layout.
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int rows = 1 + sections.get(i).getContentItemsTotal();
            if (position < rows) {
                return i * 2 + (position == 0 ? HEADER : ITEM);
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % 2 == HEADER) {
            View view = inflater.inflate(section.parameters.headerResourceId, parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.parameters.itemResourceId, parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (StatelessSection section : sections) {
            int rows = 1 + section.getContentItemsTotal();
            if (position < rows) {
                if (position == 0) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    section.onBindItemViewHolder(holder, position - 1);
                }
                return;
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }
}
