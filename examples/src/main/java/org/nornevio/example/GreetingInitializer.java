package org.nornevio.example;

import org.nornevio.service.ServiceInitializer;

@Greeting
public class GreetingInitializer extends ServiceInitializer {

    /**
     * Serves the Greeting service on 127.0.0.1 at the port given.
     */
    public static void main(String[] args) throws Exception {
        // args[0] must parse as a port number; anything else throws NumberFormatException before
        // the service starts.
        new GreetingInitializer().start(Integer.parseInt(args[0]));
        System.out.println("Greeting service listening on http://127.0.0.1:" + args[0] + "/Greeting/");
    }
}
