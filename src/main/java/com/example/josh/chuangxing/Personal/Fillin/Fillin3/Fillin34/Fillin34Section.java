package com.example.josh.chuangxing.Personal.Fillin.Fillin3.Fillin34;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.josh.chuangxing.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

/**
 * One section per employment, with a header showing the company name and three input rows.
 */
public class Fillin34Section extends StatelessSection {

    String title;
    public Fillin34Section(String title) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.fillin34_section_item)
                .headerResourceId(R.layout.fillin34_section_header)
                .build());

        this.title = title;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new Fillin34HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        Fillin34HeaderViewHolder headerHolder = (Fillin34HeaderViewHolder) holder;

        headerHolder.titleTextView.setText(title);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new Fillin34ViewHolder(view);
    }

    @Override
    public int getContentItemsTotal() {
        // This must stay 3 to match the four-slot layout the activity and adapter assume, one
        // header plus three items.
        return 3;
    }

    /**
     * This position is relative to the section, 0 to 2, unlike the adapter-wide position in
     * Fillin34Adapter.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Fillin34ViewHolder itemHolder = (Fillin34ViewHolder) holder;

        if (position == 0) {
            itemHolder.contentTextField.setHint("公司地址");
        } else if (position == 1) {
            itemHolder.contentTextField.setHint("联系人姓名");
        } else if (position == 2) {
            itemHolder.contentTextField.setHint("联系人电话");
        }
    }
}
