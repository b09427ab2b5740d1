// Stands in for androidx.recyclerview:recyclerview-selection (not served in any version):
// StorageStrategy, which writes the selected keys to a saved-state Bundle and reads them back.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class StorageStrategy<K> {

    private final Class<K> mType;

    private StorageStrategy(Class<K> type) {
        mType = type;
    }

    public static <K extends Parcelable> StorageStrategy<K> createParcelableStorage(@NonNull Class<K> type) {
        return new StorageStrategy<>(type);
    }

    void write(Bundle state, String key, Iterable<K> keys) {
        ArrayList<Parcelable> list = new ArrayList<>();
        for (K k : keys) {
            list.add((Parcelable) k);
        }
        state.putParcelableArrayList(key, list);
    }

    /**
     * Returns the keys written under key, or null when there are none.
     */
    List<K> read(Bundle state, String key) {
        ArrayList<Parcelable> list = state.getParcelableArrayList(key);
        if (list == null) {
            return null;
        }
        List<K> keys = new ArrayList<>();
        for (Parcelable p : list) {
            keys.add(mType.cast(p));
        }
        return keys;
    }
}
