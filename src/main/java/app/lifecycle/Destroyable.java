/*
 * Contract for objects torn down through a single no-argument destroy call.
 */
package app.lifecycle;

public interface Destroyable {
    void destroy();
}
