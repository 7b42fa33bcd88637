/*
 * Renders a group header row with the group's title and a background colour, using a darker colour
 * for one particular title.
 */
package com.example.josh.chuangxing.EmployerDetail;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.example.josh.chuangxing.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class EmployerDetailGroupViewHolder extends GroupViewHolder {
    private TextView titleTextView;
    private ConstraintLayout layout;

    public EmployerDetailGroupViewHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.employer_detail_group_holder_textview);
        layout = itemView.findViewById(R.id.employer_detail_group_constraint);
    }

    @SuppressLint("ResourceAsColor")
    public void setTitle(ExpandableGroup group) {
        titleTextView.setText(group.getTitle());
        // The default colour is set first on every bind, so a recycled holder that last showed the
        // special title does not keep its darker background.
        layout.setBackgroundColor(Color.parseColor("#35B2FB"));
        // This is an exact string match, so any other title, even one with extra spaces, keeps the
        // default colour. A null title throws here.
        if (group.getTitle().equals("基本信息")) {
            layout.setBackgroundColor(Color.parseColor("#133273"));
        }
    }
}
