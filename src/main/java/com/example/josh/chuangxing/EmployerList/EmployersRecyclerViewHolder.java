/*
 * EmployersRecyclerViewHolder finds a row's three image views, two text views and badge once when
 * it is created. Its fields are package-private so the adapter can set them directly on each bind.
 */
package com.example.josh.chuangxing.EmployerList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.josh.chuangxing.BadgeView;
import com.example.josh.chuangxing.R;

public class EmployersRecyclerViewHolder extends RecyclerView.ViewHolder {
    ImageView backgroundImageView, coverImageView, fullImageView;
    TextView titleTextView, statusTextView;
    BadgeView redDot;
    public EmployersRecyclerViewHolder(View view) {
        super(view);
        backgroundImageView = view.findViewById(R.id.employers_holder_view_background_imageview);
        coverImageView = view.findViewById(R.id.employers_holder_view_cover_imageview);
        fullImageView = view.findViewById(R.id.employers_holder_view_full_imageview);
        titleTextView = view.findViewById(R.id.employers_holder_view_title_textview);
        statusTextView = view.findViewById(R.id.employers_holder_view_status_textview);
        redDot = view.findViewById(R.id.employers_holder_view_badgeview);
    }

    /**
     * This runs on every bind and replaces the previous click listener, so a recycled row reports
     * the employer it now shows instead of an earlier one.
     */
    public void bind(final Employer employer, final EmployersListViewAdapter.EmployerRecyclerViewClickListner listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.employerClicked(employer);
            }
        });
    }
}
