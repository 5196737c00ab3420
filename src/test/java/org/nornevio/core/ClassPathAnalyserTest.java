/*
 * Tests that ClassPathAnalyser finds annotated types, service modules keyed by annotation name,
 * annotated methods and subtypes, and that an extra package is scanned only when it is named.
 */
package org.nornevio.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;

import java.util.Set;

import nornevioextra.ExtraJob;

import org.junit.jupiter.api.Test;
import org.nornevio.core.annotation.Job;
import org.nornevio.core.annotation.JobEntry;
import org.nornevio.log.service.slim.core.LogService;
import org.nornevio.log.service.slim.injection.LogServiceSlimModule;
import org.nornevio.service.ServiceInitializer;
import org.nornevio.testservice.Shop;
import org.nornevio.testservice.ShopApi;
import org.nornevio.testservice.ShopInitializer;
import org.nornevio.testservice.ShopJob;
import org.nornevio.testservice.ShopModule;
import org.nornevio.testservice.ShopSlimModule;

public class ClassPathAnalyserTest {

    @Test
    void findsAnnotatedTypesModulesMethodsAndSubtypes() {
        ClassPathAnalyser analyser = Guice.createInjector().getInstance(ClassPathAnalyser.class);

        assertTrue(analyser.getAnnotatedTypes(Shop.class).contains(ShopApi.class));
        // Module maps are keyed by the canonical name of the service annotation; the LogService
        // entry shows modules outside the test service are found too.
        assertEquals(Set.of(ShopSlimModule.class), analyser.getSlimModuleAnnotatedTypeMap().get(Shop.class.getCanonicalName()));
        assertEquals(Set.of(LogServiceSlimModule.class),
                analyser.getSlimModuleAnnotatedTypeMap().get(LogService.class.getCanonicalName()));
        assertEquals(Set.of(ShopModule.class), analyser.getImplModuleAnnotatedTypeMap().get(Shop.class.getCanonicalName()));
        // ShopJob.TwoEntries holds two @JobEntry methods, and both are returned.
        assertEquals(2, analyser.getAnnotatedMethods(ShopJob.TwoEntries.class, JobEntry.class).size());
        assertTrue(analyser.subTypesOf(ServiceInitializer.class).contains(ShopInitializer.class));
    }

    @Test
    void scansAnExtraPackageOnlyWhenNamed() {
        assertFalse(new ClassPathAnalyser().getAnnotatedTypes(Job.class).contains(ExtraJob.class));
        // The extra package goes in as the second argument; the first may be null.
        assertTrue(new ClassPathAnalyser(null, "nornevioextra").getAnnotatedTypes(Job.class).contains(ExtraJob.class));
        // Naming only the extra package still finds ShopJob, so the always-scanned packages are
        // kept rather than replaced.
        assertTrue(new ClassPathAnalyser("nornevioextra").getAnnotatedTypes(Job.class).contains(ShopJob.class));
    }
}
