/*
 * Exposes a single accessor that returns a raw, untyped Set of requests.
 */
package app.manager;

import java.util.Set;

public interface RequestSource {
     Set getRequests();
}
