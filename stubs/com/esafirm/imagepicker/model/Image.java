// Small replacement for the image picker library's picked-image model (com.esafirm.imagepicker),
// which no registry here serves: a picked image known by its file path.
package com.esafirm.imagepicker.model;

public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
