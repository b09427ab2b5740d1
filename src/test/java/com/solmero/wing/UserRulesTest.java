/*
 * Checks the rules of User and Group that the app relies on, running under Robolectric because
 * they touch Android and Firebase classes. It covers how users sort and compare, and how names are
 * cleaned and lengths checked at sign-up. It also covers Group's member summary, a Parcel round
 * trip for both types, and the input filter that drops whitespace.
 */
package com.solmero.wing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.Classes.Group;
import com.solmero.wing.Classes.User;
import com.solmero.wing.GlobalFuncs.TextFieldRemoveWhiteLimitCount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** User ordering, identity, name cleaning, sign-up lengths; Group's summary; both parcelled; the no-space filter. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

    /**
     * Builds a user from an id alone and sets the full name directly, so the sign-up cleaning is
     * not applied.
     */
    private static User user(String id, String fullName) {
        User u = new User(id);
        u.fullName = fullName;
        return u;
    }

    /**
     * Goes through the sign-up constructor, which cleans the names and receives the FirebaseAuth
     * instance.
     */
    private static User signUp(String first, String last, String userName, String email, String password) {
        return new User(first, last, userName, email, password, FirebaseAuth.getInstance());
    }

    @Test
    public void compareToOrdersByFullNameIgnoringCaseThenById() {
        // "ann" sorts before "Bob" even though id "b" is after "a", so the name comes first and
        // case is ignored.
        assertTrue(user("b", "ann").compareTo(user("a", "Bob")) < 0);
        // The names match once case is ignored, so the ids decide, and "b" comes after "a".
        assertTrue(user("b", "ann").compareTo(user("a", "Ann")) > 0);
    }

    @Test
    public void compareToIsZeroForTheSameIdAndMinusOneForANonUser() {
        // The same id gives 0 even with different names, so the id check comes before the name
        // compare.
        assertEquals(0, user("a", "Ann").compareTo(user("a", "Zed")));
        // A Group with the same id and name still gives -1, not 0.
        assertEquals(-1, user("a", "Ann").compareTo(new Group("a", "Ann")));
    }

    @Test
    public void equalityAndHashAreTheIdAlone() {
        assertEquals(user("a", "Ann"), user("a", "Zed"));
        assertEquals(user("a", "Ann").hashCode(), user("a", "Zed").hashCode());
        assertNotEquals(user("a", "Ann"), user("b", "Ann"));
        assertNotEquals(user("a", "Ann"), new Group("a", "Ann"));
    }

    @Test
    public void fullNameKeepsOnlyLettersAndCapitalisesEachName() {
        // " jean-luc2" loses the space, hyphen and digit to become "Jeanluc"; "mcDonald" only has
        // its first letter raised and keeps the inner capital. The two are joined by a single
        // space.
        assertEquals("Jeanluc McDonald", signUp(" jean-luc2", "mcDonald", "jeanluc", "j@x.io", "secret").getFullName());
    }

    @Test
    public void aNameWithNoLettersCleansToNothing() {
        // "12" cleans to an empty first name, and the joining space stays, giving " Li".
        assertEquals(" Li", signUp("12", "Li", "al12", "a@b.co", "secret").getFullName());
    }

    @Test
    public void fieldLengthsAcceptTheMinimums() {
        // The minimums pinned here are 2 letters for first and last name, 4 for the user name and
        // 1 for the password; the email is only shown to fail when empty.
        assertTrue(signUp("Al", "Li", "alli", "a@b.co", "p").validFieldLengths());
    }

    @Test
    public void fieldLengthsRejectAnyFieldOneShort() {
        // Each line takes the accepted set above and shortens exactly one field by one character.
        assertFalse(signUp("A", "Li", "alli", "a@b.co", "p").validFieldLengths());
        assertFalse(signUp("Al", "L", "alli", "a@b.co", "p").validFieldLengths());
        assertFalse(signUp("Al", "Li", "all", "a@b.co", "p").validFieldLengths());
        assertFalse(signUp("Al", "Li", "alli", "", "p").validFieldLengths());
        assertFalse(signUp("Al", "Li", "alli", "a@b.co", "").validFieldLengths());
    }

    @Test
    public void groupSummaryNamesAtMostThreeMembersThenDots() {
        // The dots follow even a single member. With four members, which three are named is not
        // fixed, so the checks below use a set and the member map rather than an order.
        Group group = new Group("g1", "Team");
        assertEquals("", group.getSubText());
        group.addToGroup("u1", "ann");
        assertEquals("ann...", group.getSubText());
        group.addToGroup("u2", "bob");
        group.addToGroup("u3", "cy");
        group.addToGroup("u4", "dee");
        String summary = group.getSubText();
        assertTrue(summary, summary.endsWith("..."));
        List<String> shown = Arrays.asList(summary.substring(0, summary.length() - 3).split(", "));
        assertEquals(3, new HashSet<>(shown).size());
        assertTrue(group.getGroupMembers().values().containsAll(shown));
    }

    @Test
    public void groupsAndFriendsKeepTheirRowsThroughAParcel() {
        Group group = new Group("g1", "Team");
        group.addToGroup("u1", "ann");
        // Equality goes by id alone, so the text checks that follow prove the name and members
        // also survived the round trip.
        Group groupBack = (Group) parcelled(group, Group.CREATOR);
        assertEquals(group, groupBack);
        assertEquals("Team", groupBack.getMainText());
        assertEquals("ann...", groupBack.getSubText());
        User friend = user("u1", "Ann Lee");
        friend.fcm = "fcm-ann";
        User friendBack = (User) parcelled(friend, User.CREATOR);
        assertEquals(friend, friendBack);
        assertEquals("Ann Lee", friendBack.getMainText());
        assertEquals("fcm-ann", friendBack.fcm);
    }

    /**
     * Rewinding to position 0 lets the creator read from the start; without it the read would
     * begin after the written data.
     */
    private static CellObject parcelled(CellObject cell, Parcelable.Creator<CellObject> creator) {
        Parcel parcel = Parcel.obtain();
        cell.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void whitespaceFilterDropsAnyInsertedChunkHoldingWhitespace() {
        // setText("ab") also passes through the filter, and "ab" holds no whitespace, so it stays.
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{new TextFieldRemoveWhiteLimitCount().filter});
        field.setText("ab");
        Editable text = field.getText();
        // The whole chunk "c d" is dropped, not just its space; the lone tab is dropped the same
        // way.
        text.append("c d");
        text.append("\t");
        assertEquals("ab", text.toString());
        text.append("cd");
        // Only the slice "e" (source range 0 to 1) is inserted, and it holds no whitespace, so it
        // is kept, giving "abcde".
        text.replace(4, 4, "e f", 0, 1);
        assertEquals("abcde", text.toString());
    }
}
