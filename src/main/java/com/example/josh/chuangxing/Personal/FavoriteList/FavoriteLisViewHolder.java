/*
 * Holds the five views of one favorites row, looked up once from the inflated item layout, and
 * routes a tap on the row back to the adapter's listener. The adapter fills the image and text
 * fields directly, then calls bind so that a tap reports whichever item, employer or internship,
 * the row shows.
 */
package com.example.josh.chuangxing.Personal.FavoriteList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.josh.chuangxing.EmployerList.Employer;
import com.example.josh.chuangxing.InternshipList.Internship;
import com.example.josh.chuangxing.R;

public class FavoriteLisViewHolder extends RecyclerView.ViewHolder {

    ImageView backgroundImageView;
    ImageView coverImageView;
    ImageView fullImageView;
    TextView statusTextView;
    TextView titleTextView;

    public FavoriteLisViewHolder(View itemView) {
        super(itemView);

        backgroundImageView = itemView.findViewById(R.id.favorite_list_holder_view_background_imageview);
        coverImageView = itemView.findViewById(R.id.favorite_list_holder_view_cover_imageview);
        fullImageView = itemView.findViewById(R.id.favorite_list_holder_view_full_imageview);
        statusTextView = itemView.findViewById(R.id.favorite_list_holder_view_status_textview);
        titleTextView = itemView.findViewById(R.id.favorite_list_holder_view_title_textview);

    }

    /**
     * Called on every bind. setOnClickListener replaces the previous listener, so a recycled row
     * never reports the item it showed before.
     */
    public void bind(final Employer employer, final Internship internship, final FavoriteListAdapter.FavoriteListRecyclerViewClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter passes exactly one non-null item, and a null employer selects the
                // internship overload.
                if (employer == null) {
                    listener.favoriteClicked(internship);
                } else {
                    listener.favoriteClicked(employer);
                }
            }
        });
    }


}
