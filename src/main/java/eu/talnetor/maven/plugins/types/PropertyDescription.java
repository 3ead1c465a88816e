package eu.talnetor.maven.plugins.types;

/**
 * Bean that describes one side of a property mapping: patterns for the
 * name and value of a mapped property, or their replacements
 */
public class PropertyDescription {
    /**
     * Name pattern ('from') or name replacement ('to')
     */
    private String name;

    /**
     * Value pattern ('from') or value replacement ('to')
     */
    private String value;

    /**
     * Both fields stay null until their setters run; nothing here checks or compiles the patterns.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
