/*
 * Generates YAML configuration files under profileRoot from the project's compiled classes.
 * execute builds a project class loader, finds the types annotated with @Config, instantiates each
 * non-annotation one, marshals its default state to YAML and records it in a SlimImplConfigTable
 * keyed by service name and config type. The slim and impl Guice module maps from the classpath
 * analyser are added to the same table. generateConfig then writes core.yml, built from the
 * serviceAnnotation class and every @CoreConfig type, followed by one file per service and config
 * type. The injector and marshaller exist from construction, but classLoader and classPathAnalyser
 * are set only inside execute, so the private methods must run from there.
 */
package org.nornevio.maven.plugin.mojo;

import com.google.common.collect.Table;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.io.File;
import java.lang.annotation.Annotation;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.nornevio.configuration.guice.ConfigServiceModule;
import org.nornevio.configuration.slimimpl.SlimImplConfigTable;
import org.nornevio.configuration.slimimpl.SlimImplIdentifier;
import org.nornevio.configuration.slimimpl.SlimImplStructure;
import org.nornevio.core.ClassPathAnalyser;
import org.nornevio.core.TypeScanner;
import org.nornevio.core.annotation.Config;
import org.nornevio.core.annotation.CoreConfig;
import org.nornevio.core.annotation.Slim;
import org.nornevio.core.constant.ConfigType;
import org.nornevio.core.deployment.ServiceConfiguration;
import org.nornevio.core.service.annotation.Service;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.marshaller.guice.MarshallerModule;
import org.nornevio.maven.plugin.helper.MojoHelper;

/**
 * Only runtime-scoped dependencies are resolved, and only they reach the project loader.
 */
@Mojo(name = "gen-config", requiresDependencyResolution = ResolutionScope.RUNTIME)
public class ConfigGeneratorMojo extends AbstractMojo {
    
    /**
     * Output root; File resolves a relative value against the process working directory.
     */
    @Parameter(required = true, alias = "profileRoot")
    private String              profileRoot = "env-config/";
    
    @Parameter(defaultValue = "${project}", required = true)
    private MavenProject        project;
    
    /**
     * Fully qualified annotation name; it is loaded through the project loader and its simple name
     * becomes the service name in core.yml.
     */
    @Parameter(required = true)
    private String              serviceAnnotation;
    
    /**
     * Field initialisers run in order, so the injector exists before the marshaller is taken from
     * it.
     */
    private Injector            injector    = createGuiceInjector();
    private Marshaller          marshaller  = injector.getInstance(Marshaller.class);
    private ClassPathAnalyser         classPathAnalyser;
    private URLClassLoader      classLoader;

    public void execute() throws MojoExecutionException, MojoFailureException {
        
        // Saved so that the finally block can restore the plugin's loader whatever happens.
        ClassLoader pluginLoader = Thread.currentThread().getContextClassLoader();
        // try-with-resources closes the project loader once generation ends, so nothing loaded
        // through it is used afterwards.
        try (URLClassLoader projectLoader = new MojoHelper().getClassLoader(project)) {
            classLoader = projectLoader;
            Thread.currentThread().setContextClassLoader(classLoader);
            
            classPathAnalyser = new ClassPathAnalyser(classLoader);
            classPathAnalyser.setTypeScanner(new TypeScanner());
            Set<Class<?>> configClasses = classPathAnalyser.getAnnotatedTypes(Config.class);
            
            SlimImplConfigTable table = new SlimImplConfigTable();
            
            for (Class<?> clazz : configClasses) {
                // Annotation types that carry @Config are skipped because they cannot be
                // instantiated.
                if (!clazz.isAnnotation()) {
                    // find out if there is a annotation on the class which
                    // issued as attached to a service
                    
                    SlimImplIdentifier slimImplConfig = analyzeAnnotations(clazz.getAnnotations());
                    
                    // Needs an accessible no-argument constructor; the YAML holds the values a
                    // fresh instance has.
                    String configYml = marshaller.marshall(clazz.newInstance(), DescriptorType.YML);
                    table.addConfiguration(slimImplConfig.getServiceName(), slimImplConfig.getConfigType(),
                            clazz.getCanonicalName(), configYml);
                }
            }
            populateModuleConfig(classPathAnalyser, table);
            generateConfig(table);
            
        }
        catch (Exception e) {
            // Any failure fails the build.
            throw new MojoExecutionException("Config generation failed", e);
        }
        finally {
            Thread.currentThread().setContextClassLoader(pluginLoader);
        }
    }
    
    private void populateModuleConfig(ClassPathAnalyser classPathAnalyser, SlimImplConfigTable table) {
        Map<String, Set<Class<? extends Module>>> slimModules = classPathAnalyser.getSlimModuleAnnotatedTypeMap();
        for (String serviceName : slimModules.keySet()) {
            table.addSlimModules(serviceName, slimModules.get(serviceName));
        }
        populateImplModules(classPathAnalyser, table);
    }

    private void populateImplModules(ClassPathAnalyser classPathAnalyser, SlimImplConfigTable table) {
        Map<String, Set<Class<? extends Module>>> implModules = classPathAnalyser.getImplModuleAnnotatedTypeMap();
        for (String serviceName : implModules.keySet()) {
            table.addImplModules(serviceName, implModules.get(serviceName));
        }
    }

    private void generateConfig(SlimImplConfigTable table) throws Exception {
        
        createCoreConfig();
        
        Table<String, ConfigType, SlimImplStructure> configTable = table.getConfigTable();
        
        // rowMap gives service name, then config type, then the structure to write.
        Map<String, Map<ConfigType, SlimImplStructure>> map = configTable.rowMap();
        
        for (String servicename : map.keySet()) {
            
            Map<ConfigType, SlimImplStructure> configMap = map.get(servicename);
            
            for (ConfigType configType : configMap.keySet()) {
                
                // add class name (annotation) to the config structure
                
                String folderName = servicename.substring(servicename.lastIndexOf(".") + 1);
                // The returned structure is what gets marshalled; the folder is the simple name,
                // so "org.x.FooService" gives folder FooService.
                String data = marshaller.marshall(configMap.get(configType).setAnnotationClass(servicename),
                        DescriptorType.YML);
                
                // For example, profileRoot/FooService/slim.yml for ConfigType.SLIM, with or without a
                // trailing separator on profileRoot.
                FileUtils.writeStringToFile(new File(profileRoot, folderName + "/" + configType.name().toLowerCase()
                        + ".yml"), data, Charset.defaultCharset());
            }
            
        }
        
    }

    /**
     * serviceAnnotation must be loadable through the project loader. Otherwise
     * ClassNotFoundException reaches execute, which fails the build.
     */
    private void createCoreConfig() throws Exception {
        // Taken from the injector so that ConfigServiceModule decides how the configuration is
        // built.
        ServiceConfiguration configuration = injector.getInstance(ServiceConfiguration.class);
        configuration.setAnnotationClass(classLoader.loadClass(serviceAnnotation));
        // Example: "org.x.FooService" gives "FooService"; a name without a dot stays whole because
        // lastIndexOf returns -1.
        String serviceName = serviceAnnotation.substring(serviceAnnotation.lastIndexOf(".") + 1);
        configuration.setServiceName(serviceName);
        populateCoreConfig(configuration);
        String coreConfig = marshaller.marshall(configuration, DescriptorType.YML);
        // core.yml is written before the per-service files and replaces any existing file.
        FileUtils.writeStringToFile(new File(profileRoot, "core.yml"), coreConfig, Charset.defaultCharset());
    }

    private void populateCoreConfig(ServiceConfiguration configuration) throws Exception {
        Set<Class<?>> coreConfigMap = classPathAnalyser.getAnnotatedTypes(CoreConfig.class);
        for (Class<?> clazz:coreConfigMap) {
            configuration.addConfig(clazz.getCanonicalName(),clazz.newInstance());
        }
    }

    private SlimImplIdentifier analyzeAnnotations(Annotation[] annotations) {
        String serviceName = null;
        SlimImplIdentifier slimImplConfig = new SlimImplIdentifier();
        for (Annotation annotation : annotations) {
            
            // Compared by name, so a @Slim loaded through the project loader still matches the
            // plugin's Slim class.
            if (annotation.annotationType().getName().equals(Slim.class.getTypeName())) {
                
                slimImplConfig.setConfigType(ConfigType.SLIM);
                
            }
            else {
                Annotation[] metaAnnotations = annotation.annotationType().getAnnotations();
                
                // The first service found is kept, and the loop goes on so that a later @Slim is seen.
                if (serviceName == null)
                    serviceName = getServiceName(metaAnnotations);
            }
        }
        slimImplConfig.setServiceName(serviceName);
        return slimImplConfig;
    }

    private String getServiceName(Annotation[] metaAnnotations) {
        String serviceName = null;
        for (Annotation annotation : metaAnnotations) {
            
            if (annotation.annotationType().isAnnotationPresent(Service.class)) {
                
                serviceName = annotation.annotationType().getName();
                break;
            }
        }
        return serviceName;
    }

    /**
     * Called from a field initialiser, so the injector is built for every mojo instance before
     * execute runs.
     */
    private Injector createGuiceInjector() {
        
        return Guice.createInjector(new ConfigServiceModule(), new MarshallerModule());
    }
}
