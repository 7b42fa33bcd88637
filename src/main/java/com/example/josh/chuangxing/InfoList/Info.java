package com.example.josh.chuangxing.InfoList;

import java.util.ArrayList;

/**
 * One row of the Parse "Infos" class: a cover image address, the content entries and a title.
 */
public class Info {

    private String coverURL;
    /**
     * Entries as stored on the server; the list screen opens the second one as a web page, the
     * about-us screen shows the entries tagged as text or image.
     */
    private ArrayList<String> content;
    private String title;

    /**
     * The list is stored as given, not copied, so later changes by the caller show through
     * getContent.
     */
    public Info(String coverURL, ArrayList<String> content, String title) {
        this.coverURL = coverURL;
        this.content = content;
        this.title = title;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public ArrayList<String> getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
