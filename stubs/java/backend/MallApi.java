/*
 * Part of the backend stand-in (see BackendServer).
 */
package backend;

public class MallApi {

    static void register(final BackendServer server) {
    }
}
