/*
 * Order value passed to and returned by the Shop operations, with a public id and note.
 */
package org.nornevio.testservice;

public class Order {

    public String id;

    public String note;

    /**
     * Leaves id and note null.
     */
    public Order() {
    }

    public Order(String id, String note) {
        this.id = id;
        this.note = note;
    }
}
