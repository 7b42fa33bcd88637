package com.example.josh.chuangxing.EmployerDetail;

/**
 * One row under a group of the employer detail screen: a title and its text.
 */
public class EmployerDetailItemObj {

    private String title;
    private String content;

    /**
     * Content is shown as given. Callers turn numbers into text before passing them.
     */
    public EmployerDetailItemObj(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
