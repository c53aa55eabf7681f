/*
 * Stand-in for the host's part, not the app's: on a device Android's runtime reads the app's
 * classes from its dex file, and Sugar 1.3 finds its tables through dalvik.system.DexFile. Under
 * Robolectric there is no dex, so this shadow lists the compiled classes of the app's package found
 * on the class path instead. Registered with shadows= in robolectric.properties.
 */
package shadows;

import dalvik.system.DexFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Set<String> names = new TreeSet<>();
        // The sandbox's class loader and its parent may both name the same folder.
        Enumeration<URL> roots = getClass().getClassLoader().getResources(pkg.replace('.', '/'));
        while (roots.hasMoreElements()) {
            Path root = Paths.get(roots.nextElement().toURI());
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(pkg + "."
                        + root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "")));
            }
        }
        return Collections.enumeration(names);
    }
}
