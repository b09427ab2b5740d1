/*
 * A named group of members shown as a list row: members are kept as ID-to-name pairs, the main
 * text is the group name and the sub text previews up to three member names. Identity comes from
 * the ID through equals and hashCode, while sorted lists order groups by name ignoring case.
 * Groups are passed between components as a Parcel, written by writeToParcel and rebuilt through
 * CREATOR and the private Parcel constructor in the same field order.
 */
package com.solmero.wing.Classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Objects;

public class Group implements CellObject {

    private String id;
    private HashMap<String, String> groupMembers;
    private String groupName;
    private String profileImage;

    /**
     * New groups start with no members and the profile image value "none".
     */
    public Group(String id, String groupName) {
        this.id = id;
        this.groupName = groupName;
        groupMembers = new HashMap<>();
        profileImage = "none";
    }

    public String getID() {
        return id;
    }

    public String getSearchText() {

        return groupName;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns false and keeps the existing name when memID is already present; otherwise adds the
     * pair and returns true.
     */
    public boolean addToGroup(String memID, String memName) {
        if (groupMembers.containsKey(memID))
            return false;
        groupMembers.put(memID, memName);
        return true;
    }

    /**
     * Returns the live map, so changes made by callers alter this group's members.
     */
    public HashMap<String, String> getGroupMembers() {
        return groupMembers;
    }

    public void setProfileImage(String picture) { profileImage = picture; }

    // the same group will be equal if their IDs match exactly
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Group group = (Group) o;
        return id.equals(group.id);
    }

    // the hashcode of a group is just the hashcode of the id
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String getMainText() {
        return groupName;
    }

    @Override
    public String getSubText() {
        // Example: members A, B, C, D give "A, B, C..."; two members give "A, B..."; one gives
        // "A..."; none gives an empty string. Names follow HashMap iteration order, which is
        // unspecified.
        int namesLeft = Math.min(groupMembers.size(), 3);
        String subText = "";

        for(String name: groupMembers.values()) {
            if(namesLeft == 1) {
                subText += name + "...";
                return subText;
            } else {
                subText += name + ", ";
                namesLeft--;
            }
        }

        return subText;
    }

    @Override
    public String getProfilePicture() {
        return profileImage;
    }

    @Override
    public int compareTo(Object o) {
        // Any non-Group argument yields -1, placing this group before it.
        if (!(o instanceof Group))
            return -1;
        return groupName.compareToIgnoreCase(((Group) o).groupName);
    }

    private int mData;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mData);
        dest.writeString(id);
        dest.writeString(groupName);
        dest.writeString(profileImage);
        dest.writeSerializable(groupMembers);
    }

    /**
     * Typed as a Creator of CellObject but always produces Group instances.
     */
    public static final Parcelable.Creator<CellObject> CREATOR = new Parcelable.Creator<CellObject>() {
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
    private Group(Parcel in) {
        mData = in.readInt();
        id = in.readString();
        groupName = in.readString();
        profileImage = in.readString();
        groupMembers = (HashMap<String, String>) in.readSerializable();
    }
}
