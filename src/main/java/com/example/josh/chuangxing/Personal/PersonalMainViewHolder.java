/*
 * Holds one menu row's title view and turns clicks on the whole row into a callback that carries
 * that title's text.
 */
package com.example.josh.chuangxing.Personal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.josh.chuangxing.R;

public class PersonalMainViewHolder extends RecyclerView.ViewHolder {
    TextView titleTextView;

    public PersonalMainViewHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.personal_main_view_holder_title);
    }

    public void bind(final PersonalMainAdapter.PersonalMainRecyclerViewClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is read at click time, so the callback gets whatever text the latest
                // bind set.
                listener.itemClicked(titleTextView.getText().toString());
            }
        });
    }
}
