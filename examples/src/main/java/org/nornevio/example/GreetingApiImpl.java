/*
 * Implements the Greeting API by building each reply Message from the inputs.
 */
package org.nornevio.example;

public class GreetingApiImpl implements GreetingApi {

    @Override
    public Message hello(String name, String punctuation) {
        // A null punctuation adds nothing, so hello("Ada", null) gives "Hello, Ada" and
        // hello("Ada", "!") gives "Hello, Ada!".
        return new Message("Hello, " + name + (punctuation == null ? "" : punctuation));
    }

    @Override
    public Message echo(Message message) {
        return new Message("You said: " + message.text);
    }
}
