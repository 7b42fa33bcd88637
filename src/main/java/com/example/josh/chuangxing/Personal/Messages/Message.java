package com.example.josh.chuangxing.Personal.Messages;

/**
 * One row of the Parse "Messages" class: its text, its objectId and its type tag.
 */
public class Message {

    private String message;
    /**
     * The row's own objectId. An internship's id is instead read from types, after the "#int#"
     * tag.
     */
    private String id;
    /**
     * A type starting with "#int#" carries the objectId of an internship after the tag.
     */
    private String types;

    public Message(String message, String id, String types) {
        this.message = message;
        this.id = id;
        this.types = types;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public String getTypes() {
        return types;
    }
}
