/*
 * Spring property source named "systemConfig" that merges properties files found by resource
 * patterns into one Properties object; later files override keys of earlier ones. getProperty
 * returns the file value unless a JVM system property of the same name overrides it, while keys
 * matching a forced pattern always keep the file value. Keys missing from the files get no value,
 * even when a system property exists. setDefaults has to run before lookups.
 */
package cz.drabevex.mvc.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.util.PatternMatchUtils;

// The system configuration: properties files, each key (unless forced) overridable by a JVM system property.
public class ConfigurationHolder extends EnumerablePropertySource<Properties> {
    /**
     * Empty until setForced is called, so by default every key can be overridden.
     */
    private List<String> forced = Collections.emptyList();

    public ConfigurationHolder() {
        super("systemConfig", new Properties());
    }

    // Resource patterns of the properties files; "!" after the prefix: the pattern may match nothing.
    public void setDefaults(List<String> patterns) {
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        try {
            for (String pattern : patterns) {
                String location = pattern.contains(":") ? pattern : ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX + pattern;
                int start = location.indexOf(':') + 1;
                // The "!" sits right after the first colon, as in "classpath*:!local.properties",
                // and is cut out before the resolver sees the location.
                boolean optional = location.startsWith("!", start);
                if (optional) {
                    location = location.substring(0, start) + location.substring(start + 1);
                }
                Resource[] resources = resolver.getResources(location);
                for (Resource resource : resources) {
                    PropertiesLoaderUtils.fillProperties(source, resource);
                }
                // A required pattern with no match aborts setup at that pattern; files of the
                // earlier patterns are already loaded.
                if (resources.length == 0 && !optional) {
                    throw new IllegalStateException("No configuration file matches " + pattern);
                }
            }
        } catch (IOException e) {
            // Resolver I/O errors surface as UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }

    // Key patterns (* wildcard) whose value always comes from the files.
    public void setForced(List<String> keyPatterns) {
        this.forced = keyPatterns;
    }

    @Override
    public Object getProperty(String name) {
        String value = source.getProperty(name);
        // A key absent from the files returns null at once, so system properties never add keys;
        // simpleMatch supports * wildcards, so "db.*" pins "db.url".
        if (value == null || PatternMatchUtils.simpleMatch(forced.toArray(new String[0]), name)) {
            return value;
        }
        // Otherwise a -D system property wins, with the file value as fallback.
        return System.getProperty(name, value);
    }

    @Override
    public String[] getPropertyNames() {
        // Names come from the files only, in line with getProperty giving no value to other keys.
        return source.stringPropertyNames().toArray(new String[0]);
    }
}
