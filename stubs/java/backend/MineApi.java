/*
 * Part of the backend stand-in (see BackendServer).
 */
package backend;

public class MineApi {

    static void register(final BackendServer server) {
    }
}
