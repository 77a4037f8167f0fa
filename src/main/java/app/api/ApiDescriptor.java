package app.api;

/** One API that clients connect to, named; Options are what a client passes along with it. */
public final class ApiDescriptor {
    private final String name;

    public ApiDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public interface Options {
    }
}
