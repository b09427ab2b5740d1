/*
 * Checks the list rules behind the search boxes and the shared lists. The FriendsListAdapter,
 * EmojiAdapter and FindFriendsFragment filters are run the way a typed query would run them. The
 * adapters' rows are then bound off screen to read what they show. ListsFromDB is checked for its
 * lookups by id or by name, and for copies that fill a new adapter without touching the original.
 * The search helper polls for a filter's result and idles the main thread, because filters publish
 * their results asynchronously.
 */
package com.solmero.wing;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.Classes.Group;
import com.solmero.wing.Classes.ListsFromDB;
import com.solmero.wing.Classes.PresetInviteButton;
import com.solmero.wing.Classes.User;
import com.solmero.wing.Event.FindFriendsFragment;
import com.solmero.wing.Event.FriendsListAdapter;
import com.solmero.wing.Event.SelectionAdapter;
import com.solmero.wing.MainScreen.EmojiAdapter;
import com.solmero.wing.MainScreen.NewHomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The friends, Find Friends and emoji search filters; ListsFromDB's lookups and copies. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    private static User friend(String id, String fullName, String userName) {
        // profileImage is set to "none", presumably so binding a row does not need a real image
        // source.
        User u = new User(id);
        u.fullName = fullName;
        u.userName = userName;
        u.profileImage = "none";
        return u;
    }

    /**
     * Kept in a field so a test can add to the list after filtering and see whether the adapter
     * follows it.
     */
    private SortedList<CellObject> source;

    private FriendsListAdapter friendsAdapter(User... users) {
        // The callback must be given the adapter before addAll. Otherwise the inserts would reach
        // no adapter and the rows would never be announced.
        CellObject.CellCallback callback = new CellObject.CellCallback();
        source = new SortedList<>(CellObject.class, callback);
        FriendsListAdapter adapter = new FriendsListAdapter(source, "Friends");
        callback.setAdapter(adapter);
        source.addAll(users);
        return adapter;
    }

    /** Runs the filter as the toolbar's search does and waits for its results on the main thread. */
    private static void search(Filter filter, String query) throws InterruptedException {
        // A one-element array lets the lambda set the flag. Polling allows up to 400 × 5 ms, about
        // 2 seconds, and idles the main thread each round so the results can be published.
        boolean[] done = {false};
        filter.filter(query, count -> done[0] = true);
        for (int i = 0; i < 400 && !done[0]; i++) {
            Thread.sleep(5);
            Device.idle();
        }
        assertTrue("filter finished", done[0]);
    }

    private static View row(RecyclerView.Adapter adapter, int position) {
        // Creates and binds a holder without any RecyclerView. The parent is a FrameLayout themed
        // with AppTheme so the row layout inflates with the app's styles.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> shown(RecyclerView.Adapter adapter, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            texts.add(((TextView) row(adapter, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void friendsSearchMatchesTheTrimmedQueryInsideUsernamesIgnoringCase() throws InterruptedException {
        FriendsListAdapter adapter = friendsAdapter(friend("u1", "Zed", "joanna"), friend("u2", "Amy", "ANNIE"),
                friend("u3", "Bob", "bob12"));
        // " AnN " is trimmed to "ann", and the case-insensitive substring check matches "ANNIE"
        // and "joanna" but not "bob12".
        search(adapter.getFilter(), " AnN ");
        assertEquals(Arrays.asList("ANNIE", "joanna"), shown(adapter, R.id.recycler_user_username));
    }

    @Test
    public void friendsSearchWithAnEmptyQueryShowsTheLiveSourceList() throws InterruptedException {
        FriendsListAdapter adapter = friendsAdapter(friend("u1", "Zed", "joanna"), friend("u3", "Bob", "bob12"));
        search(adapter.getFilter(), "bob");
        assertEquals(1, adapter.getItemCount());
        // After the query is cleared, a user added to the source shows up. So an empty query shows
        // the live source, not a snapshot taken when filtering.
        search(adapter.getFilter(), "");
        source.add(friend("u2", "Amy", "annie"));
        assertEquals(Arrays.asList("annie", "bob12", "joanna"), shown(adapter, R.id.recycler_user_username));
    }

    @Test
    public void friendsSearchHidesRowActionsOnlyWhileAQueryIsActive() throws InterruptedException {
        FriendsListAdapter adapter = friendsAdapter(friend("u1", "Zed", "joanna"));
        adapter.setIsRemoveVisible(true);
        adapter.setHideButtonsOnSearch(true);
        search(adapter.getFilter(), "jo");
        // With a query active, rows lose their long-click actions. Clearing the query brings the
        // actions back.
        assertFalse(row(adapter, 0).isLongClickable());
        search(adapter.getFilter(), "");
        assertTrue(row(adapter, 0).isLongClickable());
    }

    private static String emoji(String name) {
        for (PresetInviteButton b : PresetInviteButton.emojis) {
            if (b.getName().equals(name)) {
                return b.getEmoji();
            }
        }
        // Fails with the missing name, so a renamed preset shows up clearly instead of as a null
        // emoji.
        throw new AssertionError(name);
    }

    @Test
    public void emojiSearchMatchesTrimmedQueryIgnoringCaseAndEmptyShowsAll() throws InterruptedException {
        EmojiAdapter adapter = new EmojiAdapter() {
            @Override
            public void emojiSelect(PresetInviteButton button) {
            }
        };
        // " BALL " is trimmed and matched ignoring case. The expected emojis follow the order of
        // the preset list.
        search(adapter.getFilter(), " BALL ");
        assertEquals(Arrays.asList(emoji("Basketball"), emoji("Football"), emoji("Baseball"), emoji("Volleyball")),
                shown(adapter, R.id.emoji));
        search(adapter.getFilter(), "");
        // An empty query restores every preset emoji.
        assertEquals(PresetInviteButton.emojis.size(), adapter.getItemCount());
    }

    @Test
    public void findFriendsSearchesOnlyFromThreeCharacters() throws InterruptedException {
        Device.signedUpUser("Annabel", "Lee", "annabel", "annabel@find.test", "secret1");
        Device.signedUpUser("Jo", "Ann", "joann", "joann@find.test", "secret1");
        Device.signedUpUser("Finn", "Der", "finder", "finder@find.test", "secret1");
        // A fresh ListsFromDB is installed before the fragment is created, so the fragment reads
        // this test's data.
        NewHomeScreen.listsFromDB = new ListsFromDB();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().start().get();
        FindFriendsFragment fragment = new FindFriendsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Device.idle();
        RecyclerView.Adapter adapter = ((RecyclerView) fragment.getView().findViewById(R.id.friends_recycler)).getAdapter();

        // Two characters return no users at all. Three characters after trimming, "ann", match the
        // usernames annabel and joann but not finder.
        search(((FriendsListAdapter) adapter).getFilter(), "an");
        assertEquals(0, adapter.getItemCount());
        search(((FriendsListAdapter) adapter).getFilter(), "  AnN ");
        assertEquals(Arrays.asList("annabel", "joann"), shown(adapter, R.id.recycler_user_username));
    }

    private static ListsFromDB listsFor(String name) {
        // A user is signed up before ListsFromDB is constructed, because each ListsFromDB built
        // here is tied to that newly signed-up account.
        Device.signedUpUser(name, "Lists", name.toLowerCase(), name.toLowerCase() + "@lists.test", "secret1");
        return new ListsFromDB();
    }

    @Test
    public void lookupsFindByIdOrExactNameElseNullOrMinusOne() {
        ListsFromDB lists = listsFor("Looker");
        User bob = friend("u1", "Bob", "bob12");
        lists.friendsList.add(bob);
        lists.friendsList.add(friend("u2", "Amy", "annie"));
        lists.groupsList.add(new Group("g1", "Team"));
        lists.groupsList.add(new Group("g2", "Crew"));

        assertSame(bob, lists.getFromList(lists.friendsList, "u1"));
        assertNull(lists.getFromList(lists.friendsList, "u9"));
        // The index is the position in the sorted list. Amy (u2) ends up at 0, so u1 is found at
        // 1. An id that is absent gives -1.
        assertEquals(1, lists.indexOfFromList(lists.friendsList, "u1"));
        assertEquals(-1, lists.indexOfFromList(lists.friendsList, "u9"));
        assertEquals(1, lists.indexOfFromListUsingName(lists.groupsList, "Team"));
        // The name lookup is exact and case-sensitive: "Team" is found at 1, after Crew, but
        // "team" gives -1.
        assertEquals(-1, lists.indexOfFromListUsingName(lists.groupsList, "team"));
    }

    @Test
    public void copiesHoldTheSameItemsUnderTheNewAdapterAndLeaveTheOriginal() {
        ListsFromDB lists = listsFor("Copier");
        User amy = friend("u2", "Amy", "annie");
        lists.friendsList.add(friend("u1", "Bob", "bob12"));
        lists.friendsList.add(amy);
        int[] inserted = {0};
        SelectionAdapter adapter = new SelectionAdapter();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });

        // The copy fills the given adapter with two inserts and holds the same User objects, with
        // Amy at index 0.
        SortedList<CellObject> copy = lists.deepCopy(lists.friendsList, adapter);
        assertEquals(2, inserted[0]);
        assertSame(amy, copy.get(0));
        copy.remove(amy);
        // Removing from the copy leaves the original list at two items, so the copy is a separate
        // list.
        assertEquals(2, lists.friendsList.size());

        // Ids in the rejection list are left out, so only u1 is copied.
        SortedList<CellObject> rest = lists.deepCopyWithRejections(lists.friendsList, adapter, Collections.singletonList("u2"));
        assertEquals(1, rest.size());
        assertEquals("u1", rest.get(0).getID());
    }
}
