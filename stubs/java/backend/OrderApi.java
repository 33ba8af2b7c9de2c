/*
 * Part of the backend stand-in (see BackendServer).
 */
package backend;

public class OrderApi {

    static void register(final BackendServer server) {
    }
}
