// Stands in for androidx.recyclerview:recyclerview-selection (not served in any version):
// SelectionTracker, which keeps the selected keys of a RecyclerView, toggles a row's key when the
// row is tapped, tells the adapter which rows changed and saves/restores the keys in a Bundle.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SelectionTracker<K> {

    private final String mSelectionId;
    private final RecyclerView mRecyclerView;
    private final ItemKeyProvider<K> mKeyProvider;
    private final ItemDetailsLookup<K> mDetailsLookup;
    private final StorageStrategy<K> mStorage;
    private final SelectionPredicate<K> mPredicate;
    // Kept in the order the keys were selected.
    private final Set<K> mSelected = new LinkedHashSet<>();

    private SelectionTracker(Builder<K> builder) {
        mSelectionId = builder.mSelectionId;
        mRecyclerView = builder.mRecyclerView;
        mKeyProvider = builder.mKeyProvider;
        mDetailsLookup = builder.mDetailsLookup;
        mStorage = builder.mStorage;
        mPredicate = builder.mPredicate;

        final int touchSlop = ViewConfiguration.get(mRecyclerView.getContext()).getScaledTouchSlop();
        // Only watches the touches (never intercepts them), so the rows still get their own clicks.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            private float downX;
            private float downY;
            private boolean isTap;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getX();
                        downY = e.getY();
                        isTap = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(e.getX() - downX) > touchSlop || Math.abs(e.getY() - downY) > touchSlop) {
                            isTap = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isTap) {
                            onRowTapped(e);
                        }
                        isTap = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isTap = false;
                        break;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    private void onRowTapped(MotionEvent e) {
        ItemDetailsLookup.ItemDetails<K> details = mDetailsLookup.getItemDetails(e);
        if (details == null) {
            return;
        }
        K key = details.getSelectionKey();
        int position = details.getPosition();
        if (key == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean nextState = !mSelected.contains(key);
        if (!mPredicate.canSetStateAtPosition(position, nextState)) {
            return;
        }
        if (nextState) {
            select(key);
        } else {
            deselect(key);
        }
    }

    /**
     * Returns true when the key was not selected before and the predicate allowed it.
     */
    public boolean select(@NonNull K key) {
        if (mSelected.contains(key) || !mPredicate.canSetStateForKey(key, true)) {
            return false;
        }
        if (!mPredicate.canSelectMultiple()) {
            for (K other : new ArrayList<>(mSelected)) {
                deselect(other);
            }
        }
        mSelected.add(key);
        notifyKeyChanged(key);
        return true;
    }

    /**
     * Returns true when the key was selected before and the predicate allowed the change.
     */
    public boolean deselect(@NonNull K key) {
        if (!mSelected.contains(key) || !mPredicate.canSetStateForKey(key, false)) {
            return false;
        }
        mSelected.remove(key);
        notifyKeyChanged(key);
        return true;
    }

    public boolean isSelected(@Nullable Object key) {
        return mSelected.contains(key);
    }

    /**
     * Selects or deselects each key; returns true when any of them changed.
     */
    public boolean setItemsSelected(@NonNull Iterable<K> keys, boolean selected) {
        List<K> copy = new ArrayList<>();
        for (K key : keys) {
            copy.add(key);
        }
        boolean changed = false;
        for (K key : copy) {
            changed |= selected ? select(key) : deselect(key);
        }
        return changed;
    }

    /**
     * A copy of the keys selected now; later changes to the tracker do not show in it.
     */
    @NonNull
    public Selection<K> getSelection() {
        return new Selection<>(mSelected);
    }

    public void onSaveInstanceState(@NonNull Bundle state) {
        mStorage.write(state, stateKey(), mSelected);
    }

    /**
     * Selects the keys saved under this tracker's id, keeping any that are selected already.
     */
    public void onRestoreInstanceState(@Nullable Bundle state) {
        if (state == null) {
            return;
        }
        List<K> keys = mStorage.read(state, stateKey());
        if (keys != null) {
            setItemsSelected(keys, true);
        }
    }

    private String stateKey() {
        return "androidx.recyclerview.selection:" + mSelectionId;
    }

    // Rebinds the key's row, if it is shown, so the adapter can draw its new state.
    private void notifyKeyChanged(K key) {
        int position = mKeyProvider.getPosition(key);
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        if (position != RecyclerView.NO_POSITION && adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    public abstract static class SelectionPredicate<K> {

        public abstract boolean canSetStateForKey(@NonNull K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public static final class Builder<K> {

        private final String mSelectionId;
        private final RecyclerView mRecyclerView;
        private final ItemKeyProvider<K> mKeyProvider;
        private final ItemDetailsLookup<K> mDetailsLookup;
        private final StorageStrategy<K> mStorage;
        private SelectionPredicate<K> mPredicate = SelectionPredicates.createSelectAnything();

        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView,
                       @NonNull ItemKeyProvider<K> keyProvider,
                       @NonNull ItemDetailsLookup<K> detailsLookup,
                       @NonNull StorageStrategy<K> storageStrategy) {
            mSelectionId = selectionId;
            mRecyclerView = recyclerView;
            mKeyProvider = keyProvider;
            mDetailsLookup = detailsLookup;
            mStorage = storageStrategy;
        }

        public Builder<K> withSelectionPredicate(@NonNull SelectionPredicate<K> predicate) {
            mPredicate = predicate;
            return this;
        }

        /**
         * Makes the tracker and starts watching taps on the RecyclerView's rows.
         */
        @NonNull
        public SelectionTracker<K> build() {
            return new SelectionTracker<>(this);
        }
    }
}
