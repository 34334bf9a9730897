/*
 * Checks how ConfigurationHolder resolves keys. System properties replace ordinary values but not
 * keys that match a forced pattern, and a resource pattern must find files unless it carries '!'.
 */
package cz.drabevex.mvc.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigurationHolderTest {

    @Test
    void systemPropertyOverridesOnlyOrdinaryKeys() {
        ConfigurationHolder config = new ConfigurationHolder();
        config.setDefaults(List.of("classpath*:!config/*.properties", "classpath*:!config/*/*.properties", "*.version"));
        // mvc.* is forced, so the system property set below loses to the configured value.
        // default.locale matches no forced pattern, so its system property wins.
        config.setForced(List.of("project.version", "mvc.*", "product.*"));
        System.setProperty("default.locale", "cs");
        System.setProperty("mvc.base.package", "other");
        try {
            assertEquals("cs", config.getProperty("default.locale"));
            assertEquals("example", config.getProperty("mvc.base.package"));
            assertEquals("1.0-SNAPSHOT", config.getProperty("project.version"));
        } finally {
            System.clearProperty("default.locale");
            System.clearProperty("mvc.base.package");
        }
    }

    @Test
    void aPatternWithoutBangMustMatch() {
        ConfigurationHolder config = new ConfigurationHolder();
        config.setDefaults(List.of("classpath*:!nothing/*.properties"));
        assertThrows(IllegalStateException.class, () -> config.setDefaults(List.of("classpath*:nothing/*.properties")));
    }
}
