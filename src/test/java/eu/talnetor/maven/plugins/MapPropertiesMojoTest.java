/*
 * Runs the mapping mojo on a project holding one property, with one catch-all mapping and both
 * prefixes empty, then checks that the result is exactly that property plus its mapped copy, with
 * nothing added from the environment or system properties.
 */
package eu.talnetor.maven.plugins;

import eu.talnetor.maven.plugins.types.PropertyDescription;
import eu.talnetor.maven.plugins.types.PropertyMapping;

import java.lang.reflect.Field;
import java.util.Properties;

import org.apache.maven.project.MavenProject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Covers the rule that src/it cannot reach through a pom: empty prefixes.
 */
public class MapPropertiesMojoTest {
    @Test
    public void emptyPrefixesIgnoreEnvironmentVariablesAndSystemProperties() throws Exception {
        final MavenProject project = new MavenProject();
        project.getProperties().setProperty("own", "value");
        final PropertyDescription from = new PropertyDescription();
        // The group captures the whole name, so the property "own" gives group 1 = "own".
        from.setName("(.*)");
        from.setValue(".*");
        final PropertyDescription to = new PropertyDescription();
        to.setName("mapped.$1");
        to.setValue("$1");
        final PropertyMapping mapping = new PropertyMapping();
        mapping.setFrom(from);
        mapping.setTo(to);

        final MapPropertiesMojo mojo = new MapPropertiesMojo();
        set(mojo, "project", project);
        set(mojo, "mappings", new PropertyMapping[] {mapping});
        set(mojo, "environmentVarablesPrefix", "");
        set(mojo, "systemPropertiesPrefix", "");
        mojo.execute();

        final Properties expected = new Properties();
        expected.setProperty("own", "value");
        // "mapped.$1" with group 1 = "own" gives "mapped.own", and the expected value is that same
        // captured name.
        expected.setProperty("mapped.own", "own");
        assertEquals(expected, project.getProperties());
    }

    private static void set(final Object target, final String name, final Object value) throws Exception {
        // getDeclaredField searches only the target's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        final Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
