package app.api;

/** The client a registered call belongs to. */
public interface ApiClient {
}
