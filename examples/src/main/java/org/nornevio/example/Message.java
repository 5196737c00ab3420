/*
 * Request and reply body carrying a single public text field.
 */
package org.nornevio.example;

public class Message {

    public String text;

    public Message() {
    }

    public Message(String text) {
        this.text = text;
    }
}
