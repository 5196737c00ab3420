/*
 * Generates TypeScript from the project's interfaces that carry a configured annotation. execute
 * builds a project class loader and loads serviceAnnotation through it. It then collects the
 * annotated interfaces that ClassPathAnalyser reports and passes them, with the annotation and
 * outputDir, to TypeScriptGenerator, restoring the plugin's context loader afterwards.
 * findAnnotatedTypes walks a directory tree, turns each .class file path under classesDirectory
 * into a class name, and adds matching interfaces to the set it is given.
 */
package org.nornevio.maven.plugin.mojo;

import java.io.File;
import java.lang.annotation.Annotation;
import java.net.URISyntaxException;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.nornevio.core.ClassPathAnalyser;
import org.nornevio.core.TypeScanner;
import org.nornevio.maven.plugin.helper.MojoHelper;
import org.nornevio.tsgen.TypeScriptGenerator;

@Mojo(name = "generate-ts", requiresDependencyResolution = ResolutionScope.RUNTIME)
public class TypeScriptGeneratorMojo extends AbstractMojo {

    /**
     * Fully qualified name, loaded through the project loader so it may be declared in the project
     * itself.
     */
    @Parameter(required = true)
    private String              serviceAnnotation;

    @Parameter(required = true)
    private File                outputDir;

    @Parameter(defaultValue = "${project}", required = true)
    private MavenProject        project;

    /**
     * Root stripped from file paths by findAnnotatedTypes when deriving class names.
     */
    @Parameter(defaultValue = "${project.build.outputDirectory}", required = true)
    private File                classesDirectory;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {

        ClassLoader pluginLoader = Thread.currentThread().getContextClassLoader();
        // The loader is closed at the end of the try, after generation has finished using the
        // loaded classes.
        try (URLClassLoader classLoader = new MojoHelper().getClassLoader(project)) {
            Thread.currentThread().setContextClassLoader(classLoader);

            ClassPathAnalyser classPathAnalyser = new ClassPathAnalyser(classLoader);
            classPathAnalyser.setTypeScanner(new TypeScanner());

            // Loading through the project loader gives the same Class object the scanned classes
            // were annotated with, so isAnnotationPresent can match them.
            @SuppressWarnings("unchecked")
            Class<? extends Annotation> annotation = (Class<? extends Annotation>) classLoader
                    .loadClass(serviceAnnotation);
            Set<Class<?>> classes = new HashSet<>();
            Set<Class<?>> annotatedTypes = classPathAnalyser.getAnnotatedTypes(annotation);
            for (Class<?> clazz : annotatedTypes) {
                // Only interfaces are kept; classes and annotation types carrying the annotation are ignored.
                if (clazz.isInterface() && !clazz.isAnnotation() && clazz.isAnnotationPresent(annotation))
                    classes.add(clazz);
            }
            TypeScriptGenerator tsGenerator = new TypeScriptGenerator();
            tsGenerator.generateTypeScript(classes, annotation, outputDir);
        }
        catch (Exception e) {
            // Any failure fails the build.
            throw new MojoExecutionException("TypeScript generation failed", e);
        }
        finally {
            Thread.currentThread().setContextClassLoader(pluginLoader);
        }
    }

    /**
     * Recurses into subdirectories. Example: with classesDirectory /p/classes, the file
     * /p/classes/com/x/Api.class becomes "/p/classes/com/x/Api", then "/com/x/Api", then
     * "com/x/Api", and finally "com.x.Api".
     */
    @SuppressWarnings("unused")
    private void findAnnotatedTypes(File[] files, URLClassLoader loader, Class<? extends Annotation> annotation,
            Set<Class<?>> annotatedTypes) throws URISyntaxException, ClassNotFoundException {
        for (File resource : files) {
            if (resource.isDirectory()) {
                findAnnotatedTypes(resource.listFiles(), loader, annotation, annotatedTypes);
            }
            else if ("class".equals(FilenameUtils.getExtension(resource.getName()))) {
                // derive the class name from the file path
                String path = resource.getParentFile().getAbsolutePath() + "/"
                        + FilenameUtils.getBaseName(resource.getName());
                path = path.replace(classesDirectory.getAbsolutePath(), "");
                path = path.startsWith("/") ? path.substring(1) : path;
                String className = path.replaceAll("/", "\\.");
                // loadClass loads the class without running its static initialisers.
                Class<?> clazz = loader.loadClass(className);
                if (clazz.isInterface() && clazz.isAnnotationPresent(annotation)) {
                    annotatedTypes.add(clazz);
                }
            }
        }
    }
}
