// Stands in for androidx.recyclerview:recyclerview-selection (not served in any version):
// Selection, a read-only copy of the keys a SelectionTracker had selected, in selection order.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Selection<K> implements Iterable<K> {

    private final Set<K> mKeys;

    Selection(Collection<K> keys) {
        mKeys = Collections.unmodifiableSet(new LinkedHashSet<>(keys));
    }

    @NonNull
    @Override
    public Iterator<K> iterator() {
        return mKeys.iterator();
    }

    @Override
    public String toString() {
        return "Selection{size=" + mKeys.size() + ", items=" + mKeys + "}";
    }
}
