package eu.talnetor.maven.plugins;

import eu.talnetor.maven.plugins.types.PropertyDescription;
import eu.talnetor.maven.plugins.types.PropertyMapping;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.StringUtils;
import org.codehaus.plexus.util.cli.CommandLineUtils;

/**
 * You should use this goal to map properties. Every property whose name
 * matches the 'from' name pattern is matched once more as its name and value,
 * joined by a marker string that is very unlikely to occur within common
 * property values, against the 'from' name and value patterns. On a match a
 * project property is set, named by the 'to' name replacement and valued by
 * the 'to' value replacement. Capture groups of both patterns may be used in
 * the replacements. Later mappings simply override older ones.
 *
 * From: name:pattern, value:pattern
 * To: name:replacement, value:replacement
 *
 * If you want to create a mapping between MAVEN_VERSION and buildNumber
 * properties, you might use: <code>
 * <pre>
 * &lt;mappings&gt;
 *     &lt;mapping&gt;
 *         &lt;from&gt;
 *             &lt;name&gt;MAVEN_VERSION&lt;/name&gt;
 *             &lt;value&gt;(?i)\d+(\.\d+)+(.\d?).*&lt;/value&gt;
 *         &lt;/from&gt;
 *         &lt;to&gt;
 *             &lt;name&gt;buildNumber&lt;/name&gt;
 *             &lt;value&gt;$2&lt;/value&gt;
 *         &lt;/to&gt;
 *     &lt;/mapping&gt;
 * &lt;/mappings&gt;
 * </pre>
 * </code>
 *
 * If you want to set buildNumber to a fixed value for snapshot versions, you
 * might use: <code>
 * <pre>
 * &lt;mappings&gt;
 *     &lt;mapping&gt;
 *         &lt;from&gt;
 *             &lt;name&gt;MAVEN_VERSION&lt;/name&gt;
 *             &lt;value&gt;(?i)[0-9.]+-?SNAPSHOT&lt;/value&gt;
 *         &lt;/from&gt;
 *         &lt;to&gt;
 *             &lt;name&gt;buildNumber&lt;/name&gt;
 *             &lt;value&gt;1&lt;/value&gt;
 *         &lt;/to&gt;
 *     &lt;/mapping&gt;
 * &lt;/mappings&gt;
 * </pre>
 * </code>
 *
 * @goal map
 * @requiresDependencyResolution test
 * @phase generate-resources
 */
public class MapPropertiesMojo extends AbstractMojo {
    /**
     * List of mappings
     *
     * @parameter
     */
    private PropertyMapping[] mappings;

    /**
     * Injected maven project
     *
     * @parameter expression="${project}"
     * @required
     * @readonly
     */
    private MavenProject project;
    
    /**
     * Prefix for environment variables, like
     * <code>env.</code>. If not set or empty, variables
     * will be ignored.
     * 
     * @parameter alias="environmentVariablesPrefix"
     */
    private String environmentVarablesPrefix;
    
    /**
     * Prefix for system properties. If not set or empty, system properties
     * will be ignored.
     * 
     * @parameter 
     */
    private String systemPropertiesPrefix;
    
    /**
     * Joins a property name to its value so one expression can test both at once. A name or value
     * that contains this text could split the joined string at the wrong place.
     */
    private static final String MARKER = "BB6F4E922689696FED9EC8A5F6DB808C";
    
    /**
     * Sources are layered so that a later put wins on an equal key: environment variables first,
     * then system properties, then project properties. Mappings read this merged copy but write
     * only to the project properties. One mapping's output is therefore never input to a later
     * mapping in the same run.
     */
    public void execute() throws MojoExecutionException {
        final Properties projectProperties = project.getProperties();
        final Properties mergedProperties = new Properties();
        
        // A null or empty prefix skips this source entirely.
        if (StringUtils.isNotEmpty(environmentVarablesPrefix)) {
            try {
                final Properties environment = CommandLineUtils.getSystemEnvVars();
                for (Iterator iter = environment.entrySet().iterator(); iter.hasNext();) {
                    final Map.Entry entry = (Map.Entry) iter.next();
                    mergedProperties.put(environmentVarablesPrefix + entry.getKey(), entry.getValue());
                }
            } catch (IOException ex) {
                // The goal continues without the environment, and those variables are simply
                // absent from the merged set.
                ex.printStackTrace();
            }
        }
        
        if (StringUtils.isNotEmpty(systemPropertiesPrefix)) {
            final Properties systemProps = System.getProperties();
            for (Iterator iter = systemProps.entrySet().iterator(); iter.hasNext();) {
                final Map.Entry entry = (Map.Entry) iter.next();
                mergedProperties.put(systemPropertiesPrefix + entry.getKey(), entry.getValue());                
            }
        }
        
        // overriding mapped variables with project properties!
        mergedProperties.putAll(projectProperties);
        
        if (mappings != null) {
            for (int mappingNumber = 0; mappingNumber < mappings.length; mappingNumber++) {
                processMapping(mappings[mappingNumber], mergedProperties, projectProperties);
            }
        }
    }
    
    protected void processMapping(final PropertyMapping mapping, final Properties input, final Properties output) {
        PropertyDescription from = mapping.getFrom();
        PropertyDescription to = mapping.getTo();
        // A mapping without from or to is dropped with no message, and the remaining mappings
        // still run.
        if (from == null || to == null) {
            return; // this mapping is not configured correctly
        }
        // The name must match the whole key, since matches() is used.
        final Pattern namePattern = Pattern.compile(from.getName());
        for (Iterator it = input.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            final Matcher nameMatcher = namePattern.matcher(entry.getKey().toString());
            if (nameMatcher.matches()) {
                // name and value are joined by the marker so both patterns match in one expression
                final Pattern valuePattern =
                        Pattern.compile("(?:" + from.getName() + ")(?:" +
                                        MARKER +
                                        ")(?:"
                                        + from.getValue() + ")");
                // Groups are numbered across the joined pattern, name groups first. With name
                // "(.*)_VERSION", value "(\d+).*" and entry MAVEN_VERSION=3.0, $1 is "MAVEN" and
                // $2 is "3".
                final Matcher valueMatcher = valuePattern
                        .matcher(entry.getKey().toString() +
                                MARKER +
                                entry.getValue().toString()
                                )
                                ;
                if (valueMatcher.matches()) {
                    // Because matches() covers the whole input, appendReplacement appends only the
                    // expanded replacement. '$' and '\' are special in replacements, and a
                    // reference to a missing group throws.
                    final StringBuffer key = new StringBuffer();
                    final StringBuffer value = new StringBuffer();
                    valueMatcher.appendReplacement(key, to.getName());
                    // reset() clears the append position left by the first call. Matching again
                    // restores the groups that the second replacement reads.
                    valueMatcher.reset();
                    valueMatcher.matches();
                    valueMatcher.appendReplacement(value, to.getValue());
                    // If several entries in one mapping yield the same key, Hashtable iteration
                    // order decides which value remains.
                    output.put(key.toString(), value.toString());
                }
            }
        }
    }
}
