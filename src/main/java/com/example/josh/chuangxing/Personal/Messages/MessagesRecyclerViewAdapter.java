package com.example.josh.chuangxing.Personal.Messages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.josh.chuangxing.R;
import com.example.josh.chuangxing.TinyDB;

import java.util.ArrayList;

public class MessagesRecyclerViewAdapter extends RecyclerView.Adapter<MessagesRecyclerViewHolder> {

    public ArrayList<Message> messages;
    private final MessagesRecyclerViewClickListener listener;
    Context context;

    public interface MessagesRecyclerViewClickListener {
        public void messageClicked(Message message);
    }

    public MessagesRecyclerViewAdapter(ArrayList<Message> messages, MessagesRecyclerViewClickListener listener){
        this.listener = listener;
        this.messages = messages;
    }

    @NonNull
    @Override
    public MessagesRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_messages_recycler_view, parent, false);
        // The context is saved here because onBindViewHolder needs it for TinyDB, and binding
        // always follows creation.
        context = parent.getContext();
        return new MessagesRecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MessagesRecyclerViewHolder holder, int i) {
        if (holder != null) {
            // Show message text
            holder.messageTextView.setText(messages.get(i).getMessage());
            // Add on click on each
            holder.bind(messages.get(i), listener);
            // Show the badge only for unread messages
            holder.badgeView.setVisibility(View.GONE);
            TinyDB tinyDB = new TinyDB(context);
            ArrayList<String> checkedMessages = tinyDB.getListString("checkedMessages");
            // A message counts as unread when its id is missing from the stored checkedMessages
            // list.
            if (!checkedMessages.contains(messages.get(i).getId())) {
                holder.badgeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * Rebinds every row, so badges are read again after a message is marked as checked.
     */
    public void reloadData() {
        this.notifyDataSetChanged();
    }
}
