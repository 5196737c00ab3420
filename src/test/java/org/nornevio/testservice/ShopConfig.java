/*
 * Shop configuration: the Settings marker carries @Shop, so placing it on a class ties that class
 * to the Shop service. The outer class supplies the currency and item-limit defaults, Client adds
 * a Slim-marked timeout, and Core a core-level region.
 */
package org.nornevio.testservice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.nornevio.core.annotation.Config;
import org.nornevio.core.annotation.CoreConfig;
import org.nornevio.core.annotation.Slim;

@Config
@ShopConfig.Settings
public class ShopConfig {

    /** Attaches a configuration class to the Shop service. */
    @Shop
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Settings {
    }

    public String currency = "EUR";

    public int maxItems = 10;

    @Config
    @Settings
    @Slim
    public static class Client {
        public int timeout = 5;
    }

    @CoreConfig
    public static class Core {
        public String region = "eu";
    }
}
