package app.connection;

/** A named, versioned capability that a call needs from the service. */
public final class Feature {
    private final String name;
    private final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
