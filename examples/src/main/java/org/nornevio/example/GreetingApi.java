/*
 * Declares the two operations of the Greeting service; the @Greeting marker ties this interface to
 * that service, and each @ServiceOp gives the route and HTTP method it is served on.
 */
package org.nornevio.example;

import org.nornevio.core.service.RequestMethod;
import org.nornevio.core.service.annotation.ServiceOp;

@Greeting
public interface GreetingApi {

    /**
     * GET /Greeting/hello/{name}?punctuation=!
     */
    @ServiceOp(path = "hello/{name}", method = RequestMethod.GET)
    Message hello(String name, String punctuation);

    /**
     * POST /Greeting/echo with the message as parameter 0.
     */
    @ServiceOp(path = "echo", method = RequestMethod.POST)
    Message echo(Message message);
}
