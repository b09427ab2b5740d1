/*
 * Tests the per-tab back stacks in ScreenStack. Each test gets a fresh stack with defaults for
 * HOME and EVENT, then pushes the shared fragments and checks the top index, peek, previous and
 * pop. The fragments are compared by identity with assertSame. The assertions pin down three
 * rules. An empty tab reports top -1 and falls back to its default. Popping the last entry, or
 * popping nothing, leaves the default as entry 0. Each tab has a fixed capacity, and going past it
 * throws ArrayIndexOutOfBoundsException.
 */
package com.solmero.wing;

import com.solmero.wing.Event.CustomFragment;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.GlobalFuncs.ScreenStack.TabName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/** ScreenStack: the per-tab back stacks behind every screen change (Fragment needs the framework). */
@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {

    /**
     * Rebuilt in setUp before every test, so pushes never carry over from one test to the next.
     */
    private ScreenStack stack;
    private final CustomFragment home = new CustomFragment("Home");
    private final CustomFragment events = new CustomFragment("Events");
    private final CustomFragment a = new CustomFragment("A");
    private final CustomFragment b = new CustomFragment("B");

    @Before
    public void setUp() {
        stack = new ScreenStack();
        // Only HOME and EVENT get defaults; INVITE and FRIEND are used only for the capacity test,
        // which never peeks or pops.
        stack.setDefaults(TabName.HOME, home);
        stack.setDefaults(TabName.EVENT, events);
    }

    @Test
    public void emptyTabShowsItsOwnDefault() {
        stack.push(TabName.EVENT, a);
        // Pushing on EVENT leaves HOME untouched: -1 marks a tab with no entries.
        assertEquals(-1, stack.getTop(TabName.HOME));
        assertSame(home, stack.peek(TabName.HOME));
        assertSame(home, stack.getPrevious(TabName.HOME));
        assertSame(a, stack.peek(TabName.EVENT));
    }

    @Test
    public void previousIsTheEntryBelowTheTopOrTheTopItself() {
        stack.push(TabName.HOME, a);
        // With a single entry there is nothing below the top, so previous returns the top itself.
        assertSame(a, stack.getPrevious(TabName.HOME));
        stack.push(TabName.HOME, b);
        assertEquals(1, stack.getTop(TabName.HOME));
        assertSame(b, stack.peek(TabName.HOME));
        assertSame(a, stack.getPrevious(TabName.HOME));
    }

    @Test
    public void popReturnsTheTopAndUncoversTheEntryBelow() {
        stack.push(TabName.HOME, a);
        stack.push(TabName.HOME, b);
        assertSame(b, stack.pop(TabName.HOME));
        assertSame(a, stack.peek(TabName.HOME));
        assertEquals(0, stack.getTop(TabName.HOME));
    }

    @Test
    public void popOfTheBottomOrOfNothingLeavesTheDefaultAsOnlyEntry() {
        stack.push(TabName.HOME, a);
        // Popping the bottom entry hands back the default rather than the popped fragment, and the
        // default then occupies index 0.
        assertSame(home, stack.pop(TabName.HOME));
        assertSame(home, stack.peek(TabName.HOME));
        assertEquals(0, stack.getTop(TabName.HOME));

        // The same holds for a tab never pushed to: pop yields the default and moves top from -1
        // to 0.
        assertSame(events, stack.pop(TabName.EVENT));
        assertEquals(0, stack.getTop(TabName.EVENT));
        assertSame(events, stack.peek(TabName.EVENT));
    }

    @Test
    public void eachTabHoldsItsOwnNumberOfScreens() {
        TabName[] tabs = {TabName.HOME, TabName.EVENT, TabName.INVITE, TabName.FRIEND};
        // Capacities per tab; e.g. HOME takes 3 pushes (top 2) and the fourth push must throw.
        int[] sizes = {3, 6, 3, 2};
        for (int t = 0; t < tabs.length; t++) {
            for (int i = 0; i < sizes[t]; i++) {
                stack.push(tabs[t], a);
            }
            assertEquals(sizes[t] - 1, stack.getTop(tabs[t]));
            try {
                stack.push(tabs[t], b);
                // Reached only if the extra push did not throw.
                fail(tabs[t] + " took more than " + sizes[t]);
            } catch (ArrayIndexOutOfBoundsException expected) {
            }
        }
    }

    @Test
    public void clearStackEmptiesOneTabAndClearAllEvery() {
        stack.push(TabName.HOME, a);
        stack.push(TabName.EVENT, b);
        stack.clearStack(TabName.HOME);
        assertSame(home, stack.peek(TabName.HOME));
        assertSame(b, stack.peek(TabName.EVENT));
        stack.clearAll();
        // clearAll resets to -1, unlike pop, which leaves the default at index 0.
        assertEquals(-1, stack.getTop(TabName.EVENT));
        assertSame(events, stack.peek(TabName.EVENT));
    }
}
