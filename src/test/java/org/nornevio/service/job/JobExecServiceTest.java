package org.nornevio.service.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.nornevio.core.job.token.JobToken;
import org.nornevio.log.service.slim.service.LogMeta;
import org.nornevio.logging.logger.store.LogStore;
import org.nornevio.logging.meta.Level;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.service.crypto.ContentCrypto;
import org.nornevio.testservice.ShopJob;
import org.nornevio.testservice.ShopServerTest;

public class JobExecServiceTest extends ShopServerTest {

    /**
     * Builds a JobToken with a fixed GUID, marshalled to JSON and encrypted with ContentCrypto, in
     * the form the exec service takes in its "token" parameter.
     */
    static String token(Class<?> jobClass, Map<String, Serializable> parameters) {
        JobToken token = new JobToken();
        token.setGuid("g-1");
        token.setJobClassName(jobClass.getName());
        token.setParameters(parameters);
        return new ContentCrypto().encrypt(server.getInstance(Marshaller.class).marshall(token, DescriptorType.JSON));
    }

    @Test
    void postedTokenRunsTheJobEntryWithConvertedParameters() throws Exception {
        Map<String, Serializable> parameters = new LinkedHashMap<>();
        // String and map values are converted to the entry's parameter types: "3" to Integer,
        // "EXPRESS" to Kind, the map to Order.
        parameters.put("count", "3");
        parameters.put("kind", "EXPRESS");
        parameters.put("order", new LinkedHashMap<>(Map.of("id", "5")));
        String body = "{\"0\":{\"order\":0,\"name\":\"token\",\"value\":\"" + token(ShopJob.class, parameters) + "\"}}";

        String status = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
                .send(HttpRequest.newBuilder(URI.create(url + "Shop/jes/execJob")).POST(BodyPublishers.ofString(body))
                        .header("Content-Type", "application/json").build(), BodyHandlers.ofString())
                .body();

        // The empty answer comes back before the job runs, because the response does not wait for
        // it.
        assertEquals("", status);
        // poll gives null after 10 seconds, and the next line then fails with a
        // NullPointerException.
        String run = ShopJob.RUNS.poll(10, TimeUnit.SECONDS);
        assertTrue(run.startsWith("3 EXPRESS 5 "), run);
        // The entry runs neither on the test thread nor on a Jetty "qtp" pool thread.
        assertTrue(!run.endsWith(" main") && !run.contains("qtp"), run);
    }

    @Test
    void jobsWithoutExactlyOneEntryAreRefusedAndLogged() {
        JobExecService service = server.getInstance(JobExecService.class);
        for (Class<?> job : new Class<?>[] { ShopJob.NoEntry.class, ShopJob.TwoEntries.class }) {
            assertThrows(JobExecutionException.class, () -> service.executeJob(token(job, Map.of())));
        }
        // The server, and so its LogStore, is shared by the whole class. The count of 2 holds only
        // if no other test logs a severe record naming executeJob.
        long severe = server.getInstance(LogStore.class).filterByLevel(Level.SEVERE).stream()
                .map(LogMeta::message).filter(message -> message.contains("executeJob")).count();
        assertEquals(2, severe);
    }
}
