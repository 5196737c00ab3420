/*
 * Subscriber listener interface for Shop events, with one operation at events/orderPlaced that
 * takes the placed Order.
 */
package org.nornevio.testservice;

import org.nornevio.core.annotation.SubscriberListener;
import org.nornevio.core.service.annotation.ServiceOp;

@SubscriberListener
public interface ShopEvents {

    @ServiceOp(path = "events/orderPlaced")
    void orderPlaced(Order order);
}
