/*
 * Declares a generic interface with one varargs publish method over values of type V.
 */
package ch.tkl.bsaf;

public interface Publisher<V> {

    void publish(V... values);
}
