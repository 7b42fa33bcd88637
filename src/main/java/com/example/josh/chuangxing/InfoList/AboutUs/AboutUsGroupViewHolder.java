/*
 * Header row for one expandable group, showing the group's title in a text view that is looked up
 * once when the holder is built.
 */
package com.example.josh.chuangxing.InfoList.AboutUs;

import android.view.View;
import android.widget.TextView;

import com.example.josh.chuangxing.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class AboutUsGroupViewHolder extends GroupViewHolder {

    private TextView groupHeaderTextview;

    public AboutUsGroupViewHolder(View itemView) {
        super(itemView);
        groupHeaderTextview = itemView.findViewById(R.id.about_us_group_holder_textview);
    }

    /**
     * Clears any earlier text, then shows this group's title.
     */
    public void setHeaderTitle(ExpandableGroup group) {
        groupHeaderTextview.setText("");
        groupHeaderTextview.setText(group.getTitle());
    }
}
