/*
 * Renders one Info's content list as a vertical stack of text and image views inside a child row.
 * Each entry's marker decides which kind of view it becomes, and the views are rebuilt on every
 * bind.
 */
package com.example.josh.chuangxing.InfoList.AboutUs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.josh.chuangxing.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.util.ArrayList;

public class AboutUsChildViewHolder extends ChildViewHolder {

    LinearLayout myVerticalLayout;

    public AboutUsChildViewHolder(View itemView) {
        super(itemView);
        myVerticalLayout = itemView.findViewById(R.id.about_us_vertical_layout);

    }

    public void onBind(ArrayList<String> content) {
        // Rows are recycled, so the views from the previous bind are dropped first.
        myVerticalLayout.removeAllViews();
        int length = content.size();
        for (int i=0; i<length;i++) {
            // The text marker is tested first, so an entry holding both markers becomes text, and
            // an entry with neither marker is skipped. The first marker-length characters are cut,
            // so the marker must lead the entry: the text marker followed by Hello shows Hello.
            if (content.get(i).contains("$%txt*#")) {
                TextView textView = new TextView(itemView.getContext());
                textView.setText(content.get(i).substring("$%txt*#".length()));
                myVerticalLayout.addView(textView);
            } else if (content.get(i).contains("$%img*#")) {
                ImageView imageView = new ImageView(itemView.getContext());
                // The rest of the entry after the marker is handed to Glide as the image source.
                Glide.with(itemView).load(content.get(i).substring("$%img*#".length())).into(imageView);
                myVerticalLayout.addView(imageView);
            }
        }

    }
}
