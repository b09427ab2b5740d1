/*
 * Keeps a separate back stack of CustomFragment screens for each of four tabs, each a fixed-size
 * array. Callers pick a stack by passing a TabName, whose value indexes tabs. When a stack is
 * empty, peek and pop fall back to that tab's default fragment from the shared static map, so
 * setDefaults should run for a tab before its stack can empty out.
 */
package com.solmero.wing.GlobalFuncs;

import com.solmero.wing.Event.CustomFragment;

import java.util.HashMap;

public class ScreenStack {

    public enum TabName {

        /**
         * Each value is also the index into tabs, so it must match the slot initializeTabs fills
         * for that tab.
         */
        HOME(0),
        EVENT(1),
        INVITE(2),
        FRIEND(3);

        private final int value;

        TabName(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Array-backed stack where top is the index of the newest fragment and -1 means empty; push
     * does no bound check, so pushing more than size fragments throws
     * ArrayIndexOutOfBoundsException.
     */
    private class FragmentStack {
        private CustomFragment[] stack;
        private int top;
        private TabName tab;

        public FragmentStack(int size, TabName tab) {
            stack = new CustomFragment[size];
            top = -1;
            this.tab = tab;
        }

        public int getTop() {
            return top;
        }

        public void push(CustomFragment f) {
            stack[++top] = f;
        }

        public CustomFragment peek() {
            if (top == -1) {
                return getDefault(tab);
            }
            return stack[top];
        }

        /**
         * With top at 0 or -1 this returns the same as peek, meaning the only fragment or the tab
         * default.
         */
        public CustomFragment getPrevious() {
            if (top <= 0) {
                return peek();
            }
            return stack[top - 1];
        }

        /**
         * Pop never leaves the stack empty: from top 0 the last fragment is replaced by the
         * default, which is returned, and from -1 the default is pushed; with top 2, stack[2] is
         * returned and top becomes 1.
         */
        public CustomFragment pop() {

            if (top == -1) {
                push(getDefault(tab));
                return getDefault(tab);
            }

            if (top == 0) {
                top = -1;
                push(getDefault(tab));
                return getDefault(tab);
            }
            return stack[top--];

        }

        /**
         * Only resets top, so old entries stay in the array until overwritten.
         */
        public void clear() {
            top = -1;
        }
    }
    private static final int HOME_SIZE = 3;
    private static final int EVENT_SIZE = 6;
    private static final int INVITE_SIZE = 3;
    private static final int FRIEND_SIZE = 2;

    private FragmentStack tabs[];
    /**
     * Static yet recreated in every constructor, so a new ScreenStack drops defaults set through
     * any earlier one.
     */
    private static HashMap<TabName, CustomFragment> defaults;
    private TabName currentTab;

    public ScreenStack() {
        defaults = new HashMap<>();
        tabs = new FragmentStack[4];
        initializeTabs();
        currentTab = TabName.HOME;
    }

    public void initializeTabs() {
        tabs[0] = new FragmentStack(HOME_SIZE, TabName.HOME);
        tabs[1] = new FragmentStack(EVENT_SIZE, TabName.EVENT);
        tabs[2] = new FragmentStack(INVITE_SIZE, TabName.INVITE);
        tabs[3] = new FragmentStack(FRIEND_SIZE, TabName.FRIEND);
    }

    public void setCurrentTab(TabName name) {
        currentTab = name;
    }

    public void setDefaults(TabName name, CustomFragment f) {
        defaults.put(name, f);
    }

    public CustomFragment getDefault(TabName name) {
        return defaults.get(name);
    }

    public TabName getCurrentTab() {
        return currentTab;
    }

    public void push(TabName name, CustomFragment f) {
        tabs[name.getValue()].push(f);
    }

    public CustomFragment peek(TabName name) {
        return tabs[name.getValue()].peek();
    }

    public CustomFragment pop(TabName name) {
        return tabs[name.getValue()].pop();
    }

    public int getTop(TabName name) {
        return tabs[name.getValue()].getTop();
    }

    public void clearStack(TabName name) {
        tabs[name.getValue()].clear();
    }

    public CustomFragment getPrevious(TabName name) {
        return tabs[name.getValue()].getPrevious();
    }

    public void clearAll() {

        for (int i = 0; i < tabs.length; i++)
            tabs[i].clear();
    }
}
