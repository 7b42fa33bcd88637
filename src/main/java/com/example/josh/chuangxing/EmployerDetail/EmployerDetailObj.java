/*
 * Groups employer detail items under a title, and the adapter casts each child item back to
 * EmployerDetailItemObj.
 */
package com.example.josh.chuangxing.EmployerDetail;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class EmployerDetailObj extends ExpandableGroup<EmployerDetailItemObj> {

    public EmployerDetailObj(String title, List<EmployerDetailItemObj> items) {
        super(title, items);
    }

}
