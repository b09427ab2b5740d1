// Stands in for androidx.recyclerview:recyclerview-selection (not served in any version):
// ItemKeyProvider, which maps adapter positions to selection keys and back.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ItemKeyProvider<K> {

    public static final int SCOPE_MAPPED = 0;
    public static final int SCOPE_CACHED = 1;

    /**
     * Both scopes behave the same here: the tracker asks for keys and positions only when a row
     * is tapped or a key changes state.
     */
    protected ItemKeyProvider(int scope) {
    }

    public abstract @Nullable K getKey(int position);

    public abstract int getPosition(@NonNull K key);
}
