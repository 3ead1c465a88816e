package eu.talnetor.maven.plugins.types;

/**
 * Bean that maps properties from name pattern and value pattern to
 * project property
 */
public class PropertyMapping {
    /**
     * Either side may stay null, and processMapping then skips this mapping without any message.
     */
    private PropertyDescription from;
    private PropertyDescription to;

    public PropertyDescription getFrom() {
        return from;
    }

    public void setFrom(PropertyDescription from) {
        this.from = from;
    }

    public PropertyDescription getTo() {
        return to;
    }

    public void setTo(PropertyDescription to) {
        this.to = to;
    }
}
