package org.nornevio.maven.plugin.helper;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.project.MavenProject;

/**
 * Helpers shared by the mojos.
 */
public class MojoHelper {

    /**
     * A class loader over the project's runtime classpath, child of the plugin's loader.
     */
    public URLClassLoader getClassLoader(MavenProject project) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String element : project.getRuntimeClasspathElements()) {
            // Jars and class directories alike become file URLs.
            urls.add(new File(element).toURI().toURL());
        }
        // URLClassLoader delegates to its parent first, so classes the plugin's loader can see are
        // taken from there.
        return new URLClassLoader(urls.toArray(new URL[0]), MojoHelper.class.getClassLoader());
    }
}
