/*
 * Copies the webapp/ folder of selected dependency jars into a per-service folder under
 * webappPath. execute walks the project's resolved artifacts and keeps those that isImplDependency
 * accepts. For each one it asks getServiceName for a folder name. That name comes from the single
 * ServiceInitializer subtype inside the jar, matched by canonical name against the initializers on
 * the whole project classpath, and is the simple name of that initializer's annotation that is
 * meta-annotated with @Service. copyWebappContent then streams the jar's entries, creating
 * directories and copying files with the webapp/ prefix removed, and isInsideDir keeps every write
 * under webappPath/serviceName.
 */
package org.nornevio.maven.plugin.mojo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.nornevio.core.ClassPathAnalyser;
import org.nornevio.core.TypeScanner;
import org.nornevio.core.service.annotation.Service;
import org.nornevio.maven.plugin.helper.MojoHelper;
import org.nornevio.service.ServiceInitializer;

/**
 * Compile and runtime dependencies must be resolved so that getArtifacts returns them with their
 * files attached.
 */
@Mojo(name = "clubbed-webapp", requiresDependencyResolution = ResolutionScope.COMPILE_PLUS_RUNTIME)
public class ClubbedWebappContentMojo extends AbstractMojo {
    
    @Parameter(defaultValue = "${project}")
    private MavenProject project;

    /**
     * Root of the output; each service gets its own subfolder, built by plain string concatenation
     * with "/", so a relative or absolute path both work.
     */
    @Parameter(required = true)
    private String webappPath;
    
    /**
     * Failures while reading jars or copying files are logged here instead of failing the build.
     */
    private Logger logger;
    
    public ClubbedWebappContentMojo() {
        logger = Logger.getLogger(this.getClass().getCanonicalName());
    }
    
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        
        
        Set<Artifact> artifacts = project.getArtifacts();
        Iterator<Artifact> iterator = artifacts.iterator();
        while (iterator.hasNext()) {
            // Reset for each artifact; a null or empty name means nothing is copied for it.
            String serviceName = "";
            Artifact artifact =  iterator.next();
            if(isImplDependency(artifact)) {
                File artifactFile = artifact.getFile();
                // Runs for every accepted artifact, and each call builds a new project class
                // loader and rescans the whole classpath, so the cost grows with the number of
                // matching dependencies.
                serviceName = getServiceName(artifactFile);
                if(artifactFile.exists()) {
                    if(serviceName != null && !serviceName.isEmpty()) {
                        copyWebappContent(artifactFile, serviceName);
                    }
                }
            }
        }
    }
    
    /**
     * Finds all ServiceInitializer subtypes visible to the project and hands them to
     * getServiceNameFromInitializer; a failure to build the loader is wrapped and fails the build.
     */
    private String getServiceName(File artifactFile) throws MojoExecutionException {
        URLClassLoader projectClassLoader = null;
        try {
            projectClassLoader = new MojoHelper().getClassLoader(project);
        } catch (Exception e) {
            throw new MojoExecutionException("Exception occurred while creating classloader", e);
        }
        // The project loader becomes the context loader so that scanning and any class loading it
        // triggers can see project classes.
        Thread.currentThread().setContextClassLoader(projectClassLoader);
        ClassPathAnalyser projectClassPathAnalyser = new ClassPathAnalyser(projectClassLoader);
        projectClassPathAnalyser.setTypeScanner(new TypeScanner());
        Collection<Class<? extends ServiceInitializer>> projectInitializers = projectClassPathAnalyser
                .subTypesOf(ServiceInitializer.class);

        return getServiceNameFromInitializer(projectInitializers,artifactFile);
    }

    private String getServiceNameFromInitializer(Collection<Class<? extends ServiceInitializer>> projectInitializers, File artifactFile) {

        Class<? extends ServiceInitializer> artifactInitializer = getArtifactInitializer(artifactFile);
        String serviceName = "";
        // no single initializer in the artifact, so no service folder
        if (artifactInitializer == null) {
            return serviceName;
        }
        for (Class<? extends ServiceInitializer> projectInitializer : projectInitializers) {

            // Names are compared instead of Class objects because the same class defined by the
            // artifact loader and by the project loader gives two distinct Class instances.
            String projectInitializerName = projectInitializer.getCanonicalName();
            String artifactInitializerName = artifactInitializer.getCanonicalName();
            if (projectInitializerName.equals(artifactInitializerName)) {
                // match the initializer of dependency and project
                // this project initializer represents same dependency which
                // is now being iterated for code merging
                // get service annotation for this
                Annotation[] annotationsOnInitializer = projectInitializer.getAnnotations();
                // getAnnotations also returns annotations inherited through @Inherited, not only
                // those declared on the class.
                for (Annotation annotation : annotationsOnInitializer) {

                    Class<? extends Annotation> serviceAnnotation = annotation.annotationType();
                    Annotation[] annotationsOnAnnotation = serviceAnnotation.getAnnotations();
                    for (Annotation metaAnnotation : annotationsOnAnnotation) {

                        // The first annotation that carries @Service wins, and its simple name
                        // becomes the folder name.
                        if (metaAnnotation.annotationType().equals(Service.class)) {
                            serviceName = serviceAnnotation.getSimpleName();
                            return serviceName;
                            // here is the serviceName folder
                        }
                    }
                }
            }
        }
        return serviceName;
    }

    /**
     * Loads the jar alone, with the plugin's loader as parent, and returns an initializer only
     * when exactly one subtype is found; zero or several give null, so no folder is made.
     */
    private Class<? extends ServiceInitializer> getArtifactInitializer(File artifactFile) {
        
        URLClassLoader artifactClassloader = null;
        try {
            artifactClassloader = new URLClassLoader(new URL[] { artifactFile.toURI().toURL() }, this.getClass()
                    .getClassLoader());
        }
        catch(Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while creating classloader");
        }
        Thread.currentThread().setContextClassLoader(artifactClassloader);
        ClassPathAnalyser artifactClassPathAnalyser = new ClassPathAnalyser(artifactClassloader);
        artifactClassPathAnalyser.setTypeScanner(new TypeScanner());
        Collection<Class<? extends ServiceInitializer>> artifactInitializers = artifactClassPathAnalyser
                .subTypesOf(ServiceInitializer.class);
        int totalInitializers = artifactInitializers.size();
        if (totalInitializers == 1) {
            return artifactInitializers.iterator().next();
        }
        return null;
    }

    /**
     * Reads the jar sequentially and skips entries outside webapp/; any exception is logged, so a
     * broken jar stops the copy partway without failing the build.
     */
    private void copyWebappContent(File artifactFile, String serviceName) {

        try (ZipInputStream stream = new ZipInputStream(new BufferedInputStream(new FileInputStream(artifactFile)))) {
            ZipEntry entry = null;
            while ((entry = stream.getNextEntry()) != null) {
                String entryName = entry.getName();
                // Matches the entries inside the webapp/ folder at the jar root.
                if (entryName.startsWith("webapp/")) {
                    // here is the file
                    // copy it under webappPath in the service folder
                    if(entryName.endsWith("/")) {
                        // Zip directory entries end with "/", so these only create folders.
                        createDir(entryName, serviceName);
                    }
                    else {
                        // The stream is positioned at the current entry, and copying reads only up
                        // to that entry's end, so the next getNextEntry continues correctly.
                        copyFileIntoDir(entryName, stream, serviceName);
                    } 
                }
            }
        }
        catch(Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while iterating files from jar");
        }
    }

    private void copyFileIntoDir(String entryName, ZipInputStream stream, String serviceName) {
        // Only the leading webapp/ is removed: webapp/css/a.css becomes css/a.css.
        entryName = entryName.substring("webapp/".length());
        // Example: webappPath "target/web" and service "Foo" give target/web/Foo, so
        // webapp/css/a.css lands at target/web/Foo/css/a.css.
        File baseDir = new File(webappPath + "/" + serviceName + "/");
        File newFile = new File(baseDir, entryName);
        
        try {
            // Rejects names such as webapp/../../x that resolve outside baseDir once
            // canonicalised.
            if (!isInsideDir(baseDir, newFile)) {
                logger.log(Level.SEVERE, "Skipping jar entry outside of webapp folder: " + entryName);
                return;
            }
            // The parent directory must already exist, which depends on its directory entry
            // appearing earlier in the jar; otherwise the FileNotFoundException is logged and the
            // file is skipped.
            try(FileOutputStream output = new FileOutputStream(newFile)) {
                IOUtils.copy(stream, output);
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Exception occurred while copying file");
        }
    }

    /**
     * Maps the entry path the same way copyFileIntoDir does; mkdirs also creates missing parents,
     * and an existing directory is left as it is.
     */
    private void createDir(String entryName, String serviceName) {
        entryName = entryName.substring("webapp/".length());
        File baseDir = new File(webappPath + "/" + serviceName + "/");
        File newFile = new File(baseDir, entryName);
        try {
            if (!isInsideDir(baseDir, newFile)) {
                logger.log(Level.SEVERE, "Skipping jar entry outside of webapp folder: " + entryName);
                return;
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Exception occurred while creating directory");
            return;
        }
        newFile.mkdirs();
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links; adding the separator stops
     * a sibling like /web/Foo2 passing as inside /web/Foo.
     */
    private boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Accepts a dependency only when its group id is one of two fixed values and its artifact id
     * either ends with "-impl" or equals one fixed name.
     */
    private boolean isImplDependency(Artifact artifact) {

        String artifactId = artifact.getArtifactId();
        String groupId = artifact.getGroupId();
        if((groupId.equals("com.ainosoft") || groupId.equals("org.nornevio")) && (artifactId.endsWith("-impl") || artifactId.equals("appops-br-service-store"))) {
            return true;
        }
        else {
            return false;
        }
    }
}
