/*
 * Expandable group holding a title and the Info items shown as its children, with nothing added to
 * the library's group type.
 */
package com.example.josh.chuangxing.InfoList.AboutUs;

import com.example.josh.chuangxing.InfoList.Info;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class AboutUsObj extends ExpandableGroup<Info> {

    public AboutUsObj(String title, List<Info> items) {
        super(title, items);
    }

}
