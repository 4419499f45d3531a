/*
 * Declares a generic callback with a process method taking a list of chunks and an argument-less
 * done method.
 */
package ch.tkl.bsaf;

import java.util.List;

public interface Processor<V> {

    void process(List<V> chunks);

    void done();
}
