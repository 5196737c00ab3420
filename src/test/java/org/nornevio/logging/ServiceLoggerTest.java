package org.nornevio.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nornevio.configuration.guice.ConfigServiceModule;
import org.nornevio.core.deployment.ServiceConfiguration;
import org.nornevio.log.service.slim.injection.LogServiceSlimModule;
import org.nornevio.log.service.slim.service.LogMeta;
import org.nornevio.logging.guice.ServiceLoggerModule;
import org.nornevio.logging.logger.Logger;
import org.nornevio.logging.meta.Level;
import org.nornevio.marshaller.guice.MarshallerModule;
import org.nornevio.stubs.LogServiceStub;
import org.nornevio.testservice.ShopServerTest;
import org.nornevio.web.common.server.WebAppContainer;
import org.nornevio.web.jetty.JettyWebServiceModule;

public class ServiceLoggerTest {

    @Test
    void recordsAreDeliveredToTheLogServiceOneByOne() throws Exception {
        int port = ShopServerTest.freePort();
        Injector logService = new LogServiceStub().start(port);
        try {
            Injector client = Guice.createInjector(new ServiceLoggerModule(), new LogServiceSlimModule(),
                    new ConfigServiceModule(), new MarshallerModule(), new JettyWebServiceModule());
            client.getInstance(ServiceConfiguration.class).setGatewayUrl("http://127.0.0.1:" + port + "/");
            Logger logger = client.getInstance(Logger.class).setLoggerName("orders");

            logger.withLevel(Level.INFO).withMeta("orderId", "42").withMessage("first").log();
            logger.withLevel(Level.WARN).withMessage("second").log();

            List<LogMeta> records = logService.getInstance(LogServiceStub.Records.class).getRecords();
            Map<String, Object> first = records.get(0).getMetaMap();
            assertEquals("INFO", first.get("LEVEL"));
            assertEquals("first", first.get("MESSAGE"));
            assertEquals("orders", first.get("LOGGERNAME"));
            assertEquals("42", first.get("orderId"));
            assertNotNull(first.get("DATETIME"));
            assertEquals("second", records.get(1).message());
            assertFalse(records.get(1).getMetaMap().containsKey("orderId"));
        } finally {
            logService.getInstance(WebAppContainer.class).stop();
        }
    }
}
