/*
 * Stand-in for the log service's server, which is not part of this program. It is the log
 * service as this program's own start serves it on 127.0.0.1: it keeps every record it receives
 * and prints each one. Start it with: java ... org.nornevio.stubs.LogServiceStub <port>
 */
package org.nornevio.stubs;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.nornevio.core.annotation.ImplModule;
import org.nornevio.log.service.slim.core.LogService;
import org.nornevio.log.service.slim.service.LogMeta;
import org.nornevio.log.service.slim.service.LogServiceManager;
import org.nornevio.service.ServiceInitializer;

@LogService
public class LogServiceStub extends ServiceInitializer {

    public static void main(String[] args) throws Exception {
        new LogServiceStub().start(Integer.parseInt(args[0]));
        System.out.println("Log service stand-in listening on 127.0.0.1:" + args[0]);
    }

    /** Keeps and prints the records received. */
    @Singleton
    public static class Records implements LogServiceManager {

        private final List<LogMeta> records = new CopyOnWriteArrayList<>();

        @Override
        public void addLogRecord(LogMeta logMeta) {
            records.add(logMeta);
            System.out.println("Log record: " + logMeta.getMetaMap());
        }

        public List<LogMeta> getRecords() {
            return records;
        }
    }

    @ImplModule(serviceName = LogService.class)
    public static class RecordsModule extends AbstractModule {

        @Override
        protected void configure() {
            bind(LogServiceManager.class).to(Records.class);
        }
    }
}
