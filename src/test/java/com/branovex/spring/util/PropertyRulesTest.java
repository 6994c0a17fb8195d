/*
 * Covers the rules underneath the property services and factory beans. Later sources in a
 * multi-source service win, each seen without its prefix. Placeholders resolve recursively, or the
 * error names what is missing. The first location that loads wins, and numbered keys are ordered
 * by number.
 */
package com.branovex.spring.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branovex.spring.util.properties.GenericPropertiesToListFactoryBean;
import com.branovex.spring.util.properties.PreferedPropertiesFactory;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * The rules the layered properties and the property beans rest on: which source wins, and placeholder errors.
 */
class PropertyRulesTest {

    @Test
    void laterSourcesWinEachUnderItsOwnPrefix() {
        final PropertyServiceMultiSource multi = new PropertyServiceMultiSource();
        // Each source strips its prefix. x is 1 from "a." and 2 from "b.", and the later one wins.
        // "a.y" in the "b." source does not start with "b.", so y stays 1.
        multi.setPropertyServices(List.of(
                new PropertyServiceSingleSource("a.", Map.of("a.x", "1", "a.y", "1")),
                new PropertyServiceSingleSource("b.", Map.of("b.x", "2", "a.y", "2")),
                new PropertyServiceSingleSource(Map.of("z", "3"))));
        assertEquals("2", multi.getProperty("x"));
        assertEquals("1", multi.getProperty("y"));
        assertEquals("3", multi.getProperty("z"));
        // A name no source has gives null, not an exception.
        assertNull(multi.getProperty("w"));
    }

    @Test
    void placeholdersResolveOrNameWhatIsMissing() {
        final PropertyServiceSingleSource single =
                new PropertyServiceSingleSource("app.", Map.of("app.host", "h", "app.url", "https://${host}/"));
        assertEquals("https://h/ on h", single.replacePropertyPlaceholders("${url} on ${host}"));
        final IllegalArgumentException singleMissing =
                assertThrows(IllegalArgumentException.class, () -> single.replacePropertyPlaceholders("${host}:${port}"));
        // The error names the full prefixed key app.port.
        assertTrue(singleMissing.getMessage().startsWith("Property 'app.port' not found"), singleMissing.getMessage());
        assertThrows(IllegalArgumentException.class, () -> single.getPropertyOrThrow("port"));

        final PropertyServiceMultiSource multi = new PropertyServiceMultiSource();
        multi.setPropertyServices(List.of(single, new PropertyServiceSingleSource(Map.of("app.port", "1"))));
        // ${host} comes from the prefixed first source and ${app.port} from the unprefixed second.
        assertEquals("h:1 h", multi.replacePropertyPlaceholders("${host}:${app.port} ${host}"));
        final IllegalArgumentException multiMissing =
                assertThrows(IllegalArgumentException.class, () -> multi.replacePropertyPlaceholders("${user}@${host}:${port}"));
        // The multi-source message lists every missing name, unprefixed, in order of first
        // appearance.
        assertEquals("Not all properties could be resolved, missing: [user, port]", multiMissing.getMessage());
        assertThrows(IllegalArgumentException.class, () -> multi.getPropertyOrThrow("user"));
    }

    @Test
    void firstLoadableLocationWins() throws Exception {
        final Resource missing = new FileSystemResource("does-not-exist.properties");
        final PreferedPropertiesFactory factory = new PreferedPropertiesFactory();
        // The missing file is skipped, and "a=1" wins over the later "a=2".
        factory.setLocations(List.of(missing, resource("a=1"), resource("a=2")));
        factory.afterPropertiesSet();
        assertEquals("1", factory.getObject().getProperty("a"));

        final PreferedPropertiesFactory none = new PreferedPropertiesFactory();
        none.setLocations(List.of(missing));
        // With no loadable location, afterPropertiesSet throws IllegalStateException.
        assertThrows(IllegalStateException.class, none::afterPropertiesSet);
    }

    @Test
    @SuppressWarnings("unchecked")
    void genericListIsOrderedByTheNumberOfEachKey() throws Exception {
        final Properties properties = new Properties();
        properties.setProperty("10.name", "ten");
        properties.setProperty("2.name", "two");
        properties.setProperty("0.name", "zero");
        final GenericPropertiesToListFactoryBean factory = new GenericPropertiesToListFactoryBean();
        factory.setProperties(properties);
        // The converter gets, for each number, a map of the rest of the key to its value.
        factory.setPropertiesToObjectConverter(map -> map.get("name"));
        // Numeric order puts 2 before 10, where string order would give zero, ten, two.
        assertEquals(List.of("zero", "two", "ten"), factory.getObject());
    }

    private static Resource resource(final String content) {
        // ISO-8859-1 is the encoding Properties.load uses for a byte stream.
        return new ByteArrayResource(content.getBytes(StandardCharsets.ISO_8859_1));
    }
}
