package com.example.josh.chuangxing.Personal.Fillin.Fillin3.Fillin34;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

public class Fillin34Adapter extends SectionedRecyclerViewAdapter {

    private OnEditTextChanged onEditTextChanged;
    // What was typed at each position, for a field bound to it again
    private final SparseArray<String> texts = new SparseArray<>();
    public Fillin34Adapter(OnEditTextChanged listener) {
        super();
        onEditTextChanged = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Each section is one header followed by three input items
        if (holder.getClass() == Fillin34ViewHolder.class) {

            Fillin34ViewHolder itemHolder = (Fillin34ViewHolder) holder;
            int positionInSection = position % 4;

            if (positionInSection == 1) {
                itemHolder.contentTextField.setHint("请输入公司地址");
            } else if (positionInSection == 2) {
                itemHolder.contentTextField.setHint("请输入公司联系人姓名");
            } else if (positionInSection == 3) {
                itemHolder.contentTextField.setHint("请输入公司联系人电话");
            }

            // A recycled field drops the watcher of the position it showed before and shows the
            // text typed for this one, so typing reports under this position only.
            if (itemHolder.contentTextField.getTag() instanceof TextWatcher) {
                itemHolder.contentTextField.removeTextChangedListener((TextWatcher) itemHolder.contentTextField.getTag());
            }
            itemHolder.contentTextField.setText(texts.get(position));
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    texts.put(position, s.toString());
                    onEditTextChanged.onTextChanged(position, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            itemHolder.contentTextField.setTag(watcher);
            itemHolder.contentTextField.addTextChangedListener(watcher);

        }

    }

    public interface OnEditTextChanged {
        public void onTextChanged(int position, String text);
    }
}
