/*
 * Shop service starter that ShopServerTest starts on a port, getting back the server injector.
 */
package org.nornevio.testservice;

import org.nornevio.service.ServiceInitializer;

@Shop
public class ShopInitializer extends ServiceInitializer {
}
