/*
 * Callbacks a list row triggers for its item, identified by adapter position.
 */
package com.solmero.wing.Classes;

public interface CellActions {

    void blockUser(int position);
    void reportUser(int position);
    void remove(int position);
    void addFriend(int position);
    void edit(int position);

}
