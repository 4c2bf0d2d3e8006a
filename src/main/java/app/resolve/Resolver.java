/*
 * Obtains an instance through a caller-supplied Factory that creates it.
 */
package app.resolve;

public interface Resolver {

    <T> T resolve(Factory<T> factory);

    interface Factory<T> {

        T create();

    }

}
