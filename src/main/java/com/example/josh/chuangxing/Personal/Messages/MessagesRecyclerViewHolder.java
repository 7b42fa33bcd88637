package com.example.josh.chuangxing.Personal.Messages;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.josh.chuangxing.BadgeView;
import com.example.josh.chuangxing.R;

public class MessagesRecyclerViewHolder extends RecyclerView.ViewHolder {
    TextView messageTextView;
    BadgeView badgeView;

    public MessagesRecyclerViewHolder(View v) {
        super(v);
        badgeView = v.findViewById(R.id.message_view_holder_badgeview);
        messageTextView = v.findViewById(R.id.message_recycler_view_text_view);
        // The badge starts hidden. The adapter decides visibility on each bind.
        badgeView.setVisibility(View.GONE);
    }

    /**
     * Replaces any earlier click listener, so a recycled row always reports the message it was
     * last bound to.
     */
    public void bind(final Message message, final MessagesRecyclerViewAdapter.MessagesRecyclerViewClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.messageClicked(message);
            }
        });
    }
}
