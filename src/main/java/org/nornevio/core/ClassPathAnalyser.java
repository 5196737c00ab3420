package org.nornevio.core;

import com.google.inject.Inject;
import com.google.inject.Module;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nornevio.core.annotation.ImplModule;
import org.nornevio.core.annotation.SlimModule;
import org.reflections.Reflections;
import org.reflections.scanners.AbstractScanner;
import org.reflections.scanners.FieldAnnotationsScanner;
import org.reflections.scanners.MethodAnnotationsScanner;
import org.reflections.scanners.MethodParameterNamesScanner;
import org.reflections.scanners.MethodParameterScanner;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.scanners.TypeElementsScanner;
import org.reflections.util.FilterBuilder;

/**
 * Wraps a Reflections index over the AppOPS package prefixes plus any caller-supplied prefixes,
 * and groups module classes by the service they are declared for.
 */
public class ClassPathAnalyser {

    private TypeScanner    typeScanner;

    @SuppressWarnings("rawtypes")
    private Reflections    reflections;

    private List<String>   defaultPackages = new ArrayList<>();

    public ClassPathAnalyser() {
        // Passes a null loader and no extra packages, so only the built-in prefixes are scanned.
        this(null);
    }

    /**
     * @param packages
     *            Additional packages to scan.
     * @param loader
     *            Custom class loader.<br>
     *            default is handled by the method, pass null if you had no loader, yet have packages
     */
    @SuppressWarnings({ "rawtypes" })
    public ClassPathAnalyser(ClassLoader loader, String... packages) {
        Set<Object> scanners = new HashSet<Object>(Arrays.asList(new AbstractScanner[] {
                                                    new TypeAnnotationsScanner(),
                                                    new FieldAnnotationsScanner(),
                                                    new MethodParameterScanner(),
                                                    new MethodParameterNamesScanner(),
                                                    new TypeElementsScanner(),
                                                    new SubTypesScanner(),
                                                    new MethodAnnotationsScanner() }));
        // Reflections accepts ClassLoader objects mixed into its parameter list, which is why the
        // set is typed Object rather than Scanner.
        if (loader != null) {
            scanners.add(loader);
        }
        this.reflections = createReflections(scanners, Arrays.asList(packages));

    }

    /**
     * When providing a package refernence, the package is not added to the ClassPath instead is used to reduce the number to searhces
     * required to be performed<br>
     * A package path is a path to a Java package in the classpath; eg:
     * <p>
     * <code>"com.example.domain"</code>
     * <p>
     */
    @SuppressWarnings({ "rawtypes" })
    public ClassPathAnalyser(String packageRef) {
        Set<Object> scanners = new HashSet<Object>(Arrays.asList(new AbstractScanner[] {
                                                    new TypeAnnotationsScanner(),
                                                    new FieldAnnotationsScanner(),
                                                    new MethodParameterScanner(),
                                                    new MethodParameterNamesScanner(),
                                                    new TypeElementsScanner(),
                                                    new SubTypesScanner(),
                                                    new MethodAnnotationsScanner() }));
        this.reflections = createReflections(scanners, packageRef);
    }

    @SuppressWarnings("rawtypes")
    private Reflections createReflections(Set<Object> scanners, String packageRef) {
        // This appends to an instance list, so calling it twice on one object would add the
        // prefixes again.
        defaultPackages.add("org.nornevio");
        defaultPackages.add("com.ainosoft");
        if (packageRef != null && !packageRef.isEmpty()) {
            defaultPackages.add(packageRef);
        }
        FilterBuilder filters = new FilterBuilder();
        for (String packagePrefix : defaultPackages) {
            // Prefix filtering limits which classes are indexed; for example "org.nornevio" admits
            // org.nornevio.core.X but nothing under other roots.
            filters.include(FilterBuilder.prefix(packagePrefix));
        }
        // The prefixes are passed as well: Reflections scans the roots that hold those packages,
        // found through the given loader or, without one, the default loaders.
        return new Reflections(scanners, filters, defaultPackages);

    }

    /**
     * @param packages
     *            AppOPS always scans its internal default packages, any additional packages can
     *            be given in this list.
     * 
     * @param scanners
     *            the scanners to use, overriding the default scanners of Reflections {@link org.reflections.scanners.Scanner}
     */
    @SuppressWarnings("rawtypes")
    private Reflections createReflections(Set<Object> scanners, List<String> packages) {
        defaultPackages.add("org.nornevio");
        defaultPackages.add("com.ainosoft");
        // A null or empty list leaves only the two built-in prefixes.
        if (packages != null && !packages.isEmpty()) {
            defaultPackages.addAll(packages);
        }
        FilterBuilder filters = new FilterBuilder();
        for (String packagePrefix : defaultPackages) {
            filters.include(FilterBuilder.prefix(packagePrefix));
        }
       return new Reflections(scanners, filters, defaultPackages);

    }

    public Set<Class<?>> getAnnotatedTypes(Class<? extends Annotation> annotation) {
        return reflections.getTypesAnnotatedWith(annotation);
    }

    public Map<String, Set<Class<? extends Module>>> getSlimModuleAnnotatedTypeMap() {
        Set<Class<?>> configClasses = getAnnotatedTypes(SlimModule.class);
        Map<String, Set<Class<? extends Module>>> map = new HashMap<>();
        for (Class<?> annotatedClass : configClasses) {
            // Subtypes of an @Inherited annotation can be returned by the scan, so the annotation
            // is re-read here before use.
            if (annotatedClass.getAnnotation(SlimModule.class) != null) {
                String serviceName = annotatedClass.getAnnotation(SlimModule.class).serviceName().getCanonicalName();

                if (map.get(serviceName) == null) {
                    HashSet<Class<? extends Module>> list = new HashSet<>();
                    // TODO: this may lead to run time exception as it is not safe cast
                    list.add((Class<? extends Module>) annotatedClass);
                    map.put(serviceName, list);
                } else {
                    // TODO: this may lead to run time exception as it is not safe cast

                    map.get(serviceName).add((Class<? extends Module>) annotatedClass);
                }
            }
        }
        return map;
    }

    public Map<String, Set<Class<? extends Module>>> getImplModuleAnnotatedTypeMap() {
        Set<Class<?>> configClasses = getAnnotatedTypes(ImplModule.class);
        Map<String, Set<Class<? extends Module>>> map = new HashMap<>();
        for (Class<?> annotatedClass : configClasses) {
            if (annotatedClass.getAnnotation(ImplModule.class) != null) {
                String serviceName = annotatedClass.getAnnotation(ImplModule.class).serviceName().getCanonicalName();

                if (map.get(serviceName) == null) {
                    HashSet<Class<? extends Module>> list = new HashSet<>();
                    // TODO: this may lead to run time exception as it is not safe cast
                    list.add((Class<? extends Module>) annotatedClass);
                    map.put(serviceName, list);
                } else {
                    // TODO: this may lead to run time exception as it is not safe cast

                    map.get(serviceName).add((Class<? extends Module>) annotatedClass);
                }
            }
        }
        return map;
    }

    public List<Method> getAnnotatedMethods(Class<?> clazz, Class<? extends Annotation> methodAnnotation) {
        // Depends on setTypeScanner having run through Guice injection; on an instance built with
        // new and never injected, typeScanner is null.
        return getTypeScanner().getAnnotatedMethods(clazz, methodAnnotation);
    }

    public TypeScanner getTypeScanner() {
        return typeScanner;
    }

    @Inject
    public void setTypeScanner(TypeScanner typeScanner) {
        this.typeScanner = typeScanner;
    }

    /**
     * Gets the subtypes of the given type.
     * 
     * @param superType
     */
    public <T> Collection<Class<? extends T>> subTypesOf(Class<T> superType) {
        // Covers only types within the filtered prefixes, so subtypes in other packages are not
        // returned.
        return reflections.getSubTypesOf(superType);
    }
}
