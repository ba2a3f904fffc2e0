/*
 * Abstract set whose size() is fixed to return getSize(), so subclasses report their element count
 * through getSize.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Set;

public abstract class CountingSet extends AbstractSet implements Set, CollectionMarker {
    public CountingSet() {}

    @Override
    public final int size() {
        return getSize();
    }

    public abstract int getSize();

    public CountingSet(int i) {}
}
