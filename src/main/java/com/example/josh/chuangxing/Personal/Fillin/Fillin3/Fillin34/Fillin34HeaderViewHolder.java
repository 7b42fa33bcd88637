package com.example.josh.chuangxing.Personal.Fillin.Fillin3.Fillin34;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.josh.chuangxing.R;

public class Fillin34HeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView titleTextView;

    /**
     * Looks up the title view once, so each bind can set the header text directly.
     */
    Fillin34HeaderViewHolder(View view) {
        super(view);
        titleTextView = view.findViewById(R.id.fillin34_header_textview);
    }
}
