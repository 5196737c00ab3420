/*
 * Synchronous Shop operations: getOrder is a GET with the id in the orders/{id} path, placeOrder
 * is a POST under the friendly name "place", and greet uses the annotation defaults.
 */
package org.nornevio.testservice;

import org.nornevio.core.service.RequestMethod;
import org.nornevio.core.service.annotation.ServiceOp;

@Shop
public interface ShopApi {

    @ServiceOp(path = "orders/{id}", method = RequestMethod.GET)
    Order getOrder(String id, String note);

    @ServiceOp(friendly = "place", method = RequestMethod.POST)
    Order placeOrder(Order order);

    @ServiceOp
    String greet(String name);
}
