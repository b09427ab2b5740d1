/*
 * Models an app user stored under users/<uid> in Firebase Realtime Database and gives static
 * helpers that write single fields of that node. Instances come from the sign-up form, from a live
 * listener on the signed-in user's node, from a one-shot read, or from a parcel. All instances
 * share one live listener through the static userNode and userListener: the listening constructor
 * replaces it, and signOut removes it. signOut calls removeEventListener on userNode, so that
 * constructor must have run first. The profile picture is cached twice, as the URL under
 * "profImage" in SharedPreferences and as images/profilePic.png on disk, and setProfileImage picks
 * between them.
 */
package com.solmero.wing.Classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.solmero.wing.Event.EventFragment;
import com.solmero.wing.Event.InviteFragment;
import com.solmero.wing.Event.InviteViewFragment;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.ImageHandlers.ImageSaver;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.solmero.wing.Registration.SignIn.GoogleCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances are equal, hashed and ordered by id. Through CellObject a list row shows fullName as
 * its main text and userName as its sub and search text.
 */
public class User extends Activity implements CellObject {

    /**
     * Public and filled by whichever constructor or callback built the object, so each stays null
     * until set. In profileImage, "none" marks a user with no picture.
     */
    public String firstName, lastName, fullName, userEmail, userName, profileImage, fcm, id, verified, password, deviceType;
    public FirebaseAuth authUser;
    SharedPreferences prefs;
    /**
     * Only the parcel round trip touches this value. It is written first and read first so that
     * both sides read the fields in the same order.
     */
    private int mData;
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Created once, when the class loads. Every user write in this class goes to users/<uid> or
     * usernames/<uid>.
     */
    private static DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("users");
    private static DatabaseReference mUsernameDBnode = FirebaseDatabase.getInstance().getReference("usernames");
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * One node and listener pair for the whole process, shared by every instance.
     */
    private static DatabaseReference userNode;
    private static ValueEventListener userListener;
    private Target profileTarget;

    /**
     * Builds a user from sign-up input without checking it, which is the job of validFieldLengths.
     * id comes from the passed auth's uid, while authUser is always the default FirebaseAuth
     * instance. Verified starts as "false" and the picture as "none".
     */
    public User(String firstName, String lastName, String userName, String userEmail, String password, FirebaseAuth user) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.userName = userName;
        this.userEmail = userEmail;
        this.password = password;
        this.authUser = FirebaseAuth.getInstance();
        this.verified = "false";
        this.profileImage = "none";
        deviceType = "Android";
        id = user.getUid();
    }

    public User() {

    }

    /**
     * Only id is set, so callers must fill fullName before toString or compareTo can work.
     */
    public User(String id) {
        this.id = id;
    }

    public User(FirebaseAuth user, SharedPreferences.Editor editor) {
        this.id = user.getUid();
        this.authUser = user;


        // A persistent listener, so the fields refresh on every change to the user's node. Until
        // the first callback they stay null. It replaces the one an earlier User set up, and
        // signOut removes it.
        if (userListener != null)
            userNode.removeEventListener(userListener);
        userNode = mDatabase.child(Objects.requireNonNull(user.getUid()));
        userListener = userNode.addValueEventListener(new ValueEventListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each of the six reads calls toString on getValue, so a missing child throws
                // inside the callback. The fields read before that child keep their new values.
                fullName = dataSnapshot.child("Name").getValue().toString();
                userName = dataSnapshot.child("Username").getValue().toString();
                userEmail = dataSnapshot.child("Email").getValue().toString();
                verified = dataSnapshot.child("Verified").getValue().toString();
                profileImage = dataSnapshot.child("Profile Image").getValue().toString();
                deviceType = dataSnapshot.child("Device Type").getValue().toString();

                // With a null editor the fields still refresh but nothing is cached. commit writes
                // name, email and uname to prefs synchronously on every change.
                if (editor != null) {
                    editor.putString("name", fullName);
                    editor.putString("email", userEmail);
                    editor.putString("uname", userName);
                    editor.commit();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("Read Error", "wtf happened - " + databaseError.getMessage());
            }
        });
    }

    @NonNull
    @Override
    public String toString() {
        // A field not yet loaded prints as "null".
        return fullName + " " + userName + " " + userEmail + " Verified: " + verified + " " + profileImage + " " + deviceType;
    }

    // Keeps only the letters of the string and capitalizes the first one
    private String cleanString(String s) {
        // Example: "o'Brien-2" matches "o" and "Brien", which joins to "oBrien" and returns
        // "OBrien". A string with no letters returns "". A null s throws in matcher.
        Pattern p = Pattern.compile("[A-Za-z]+");
        Matcher m = p.matcher(s);
        String finalString = "";
        while(m.find()) {
            finalString += m.group();
        }

        if (finalString.isEmpty())
            return finalString;
        return Character.toUpperCase(finalString.charAt(0)) + finalString.substring(1);
    }

    public String getFullName() {

        // Rebuilds fullName each call, overwriting any value the listener loaded. It needs
        // firstName and lastName, which only the sign-up constructor sets. Example: "ann3" and
        // "lee" give "Ann Lee".
        fullName = cleanString(firstName) + " " + cleanString(lastName);
        return fullName;
    }

    public String getUserEmail() {
        // Stored emails are always lower case because uploadToDB writes this value. A null
        // userEmail throws.
        return userEmail.toLowerCase();
    }

    public String getUserName() {
        return userName;
    }

    public FirebaseAuth getInstance() {
        return authUser;
    }

    public boolean validFieldLengths() {
        // Checks raw lengths before cleanString runs: first and last name need at least 2
        // characters, username at least 4, and email and password must not be empty. "a1" passes
        // as a first name. A null field throws.
        if (firstName.length() >= 2 && lastName.length() >= 2 && userName.length() >= 4 && !userEmail.isEmpty() && !password.isEmpty())
            return true;
        else
            return false;
    }

    public static void addNewGroup(Group group, FirebaseAuth currentUser) {
        // The member map plus a GroupName entry is written as one value under
        // users/<uid>/Groups/<groupID>, replacing whatever that group id held before.
        Map groupMembers = (Map) group.getGroupMembers().clone();
        groupMembers.put("GroupName", group.getMainText());

        mDatabase.child(Objects.requireNonNull(currentUser.getUid())).child("Groups").child(group.getID()).setValue(groupMembers);
    }

    public static void removeFromDatabase(String fromUserID, String key) {
        // Deletes users/<current uid>/<key>/<fromUserID>, where key names a list such as "Friends"
        // (the way blockDatabase uses it). The uid comes from the default FirebaseAuth instance,
        // not from this object.
        mDatabase.child(FirebaseAuth.getInstance().getUid()).child(key).child(fromUserID).removeValue();
    }

    public void uploadToDB() {

        // setValue replaces the whole node, so any children already there, such as Groups, Friends
        // or FCM Token, are erased. Verified and Profile Image are reset to their defaults
        // whatever the fields hold.
        final String userID = authUser.getUid();

        Hashtable<String, String> userData = new Hashtable<>();

        userData.put("Name", getFullName());
        userData.put("Username", userName);
        userData.put("Email", getUserEmail());
        userData.put("Verified", "false");
        userData.put("Profile Image", "none");
        userData.put("Device Type", "Android");

        mDatabase.child(userID).setValue(userData);

    }

    /**
     * Reads Username once and hands it to the callback. requireNonNull throws if the child is
     * missing. This constructor leaves id and authUser null.
     */
    public User(FirebaseAuth user, GoogleCallback googleCallback){

        mDatabase.child(Objects.requireNonNull(user.getUid())).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                userName = Objects.requireNonNull(dataSnapshot.child("Username").getValue()).toString();
                googleCallback.checkUsername(userName);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("Read Error", "wtf happened - " + databaseError.getMessage());
            }
        });

    }

    /**
     * Replaces the whole node for a Google account, with Username empty and Verified "true".
     * uploadUsername can later write the username child alone without touching the rest.
     */
    public static void uploadNewGoogleUserData(FirebaseUser user, GoogleSignInClient mGoogleSignInClient) {
        Hashtable<String, String> userData = new Hashtable<>();

        userData.put("Name", user.getDisplayName());
        userData.put("Username", "");
        userData.put("Email", user.getEmail());
        userData.put("GoogleSignIn", "true");
        userData.put("Verified", "true");
        // A Google account with no photo gets "none", the app's no-picture marker.
        userData.put("Profile Image",  user.getPhotoUrl() == null ? "none" : user.getPhotoUrl().toString());
        userData.put("Device Type", "Android");

        User.mGoogleSignInClient = mGoogleSignInClient;

        mDatabase.child(user.getUid()).setValue(userData);
    }

    public static void uploadUsername(String username, FirebaseUser user) {
        mDatabase.child(user.getUid()).child("Username").setValue(username);
    }

    /**
     * A separate index from users, holding only uid to username.
     */
    public static void uploadToUsernameNode(String username, FirebaseUser user) {
        mUsernameDBnode.child(user.getUid()).setValue(username);
    }

    public static void updateVerificationStatus(FirebaseUser user) {
        mDatabase.child(user.getUid()).child("Verified").setValue("true");
    }

    public static void updatePlatformType(FirebaseUser user) {
        mDatabase.child(user.getUid()).child("Device Type").setValue("Android");
    }

    public static void updateProfileImage(FirebaseUser user, String profileImage) {
        mDatabase.child(user.getUid()).child("Profile Image").setValue(profileImage);
    }

    public static void setFCMToken(FirebaseUser user, String token) {
        mDatabase.child(user.getUid()).child("FCM Token").setValue(token);
    }

    /**
     * Three cases. If profileImage is null (listener not yet called) and the cached URL is not "",
     * the saved file is shown; a missing pref gives "null image", which also leads to the file. If
     * profileImage is a URL that differs from the cached one, it is downloaded. If it matches, the
     * file is shown. With "none", or null after signOut set the pref to "", the view is left
     * untouched.
     */
    public void setProfileImage(final ImageView img, final Context con, SharedPreferences prefs, final SharedPreferences.Editor editor) {


        String prefsImage = prefs.getString("profImage", "null image");

        if (profileImage == null && !prefsImage.equals("")) {
            ImageSaver imageSaver = new ImageSaver(con);
            Bitmap image = imageSaver.setFileName("profilePic.png").setDirectoryName("images").load();
            img.setImageBitmap(image);

        } else if (profileImage != null && !profileImage.equals("none")) {

            if (!prefsImage.equals(profileImage)) {

                // Kept in a field: Picasso holds a Target only weakly.
                profileTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        ImageSaver imageSaver = new ImageSaver(con);
                        // Overwrites the single file, so only the latest picture is kept on disk.
                        imageSaver.setFileName("profilePic.png").setDirectoryName("images").save(bitmap);

                        Picasso.get().load(profileImage).noPlaceholder().into(img);

                        // The URL is recorded only after the save, so a failed download leaves the
                        // old pref in place and the next call tries again.
                        editor.putString("profImage", profileImage).commit();

                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                Picasso.get().load(profileImage).into(profileTarget);
                // Shows the image straight away while the target's download saves its copy.
                Picasso.get().load(profileImage).noPlaceholder().into(img);
            } else {
                ImageSaver imageSaver = new ImageSaver(con);
                Bitmap image = imageSaver.setFileName("profilePic.png").setDirectoryName("images").load();
                img.setImageBitmap(image);
            }

        }
    }

    /**
     * Deletes depth first because File.delete cannot remove a directory that still has entries. It
     * stops at the first failure and returns false, leaving whatever is already deleted gone. A
     * null or missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    public void signOut(Context context, SharedPreferences.Editor editor) {
        // Sets the cached URL to "", so a later setProfileImage with a null profileImage skips the
        // old file.
        editor.putString("profImage", "").commit();

        // Builds a client with the default sign-in options plus ID token and email, then signs it
        // out of Google.
        GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build()).signOut();

        // Static app state is cleared before the Firebase signOut, which runs last.
        NewHomeScreen.listsFromDB.clearLists();
        InviteFragment.clearStaticFields();
        EventFragment.removeEventObserver();

        NewHomeScreen.wingUser = null;
        userNode.removeEventListener(userListener);

        authUser.signOut();
    }

    public void blockUser(final String userID, String blockedName, String blockedUserName, AlertDialog.Builder builder) {

        // Returns silently if the user is already blocked or is this user.
        if(NewHomeScreen.listsFromDB.blockedUsers.contains(userID) || userID.equals(this.id))
            return;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                blockDatabase(userID);
            }
        };

        DialogueBoxes.displayDialogueBox(builder, blockedName, blockedUserName, dialogClickListener);

    }

    public void blockUser(final CellObject blockUser, AlertDialog.Builder builder) {

        if(NewHomeScreen.listsFromDB.blockedUsers.contains(blockUser.getID()) || blockUser.getID().equals(this.id))
            return;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                blockDatabase(blockUser.getID());
            }
        };

        // Same checks as the other overload, but the dialog text is built from the cell's main
        // text.
        DialogueBoxes.displayDialogueBox(builder, "Do you want to block " + blockUser.getMainText() + "?",
        "You will no longer receive any future invites from " + blockUser.getMainText() +
                ". To unblock, visit the settings page.", dialogClickListener);

    }

    /**
     * Four separate writes, not one transaction: a 0 marker under my Blocked and under their
     * BlockedBy, then the friend entry removed on both sides.
     */
    public void blockDatabase(String blockedID) {
        mDatabase.child(this.id).child("Blocked").child(blockedID).setValue(0);
        mDatabase.child(blockedID).child("BlockedBy").child(this.id).setValue(0);

        removeFromDatabase(blockedID, "Friends");
        mDatabase.child(blockedID).child("Friends").child(this.id).removeValue();
    }

    /**
     * Removes both block markers only; the friend entries that blockDatabase deleted are not
     * restored.
     */
    public void unblockUser(CellObject unblockUser) {

        mDatabase.child(this.id).child("Blocked").child(unblockUser.getID()).removeValue();
        mDatabase.child(unblockUser.getID()).child("BlockedBy").child(this.id).removeValue();

    }

    public static void getUserForAndAddToList(final String userID, final String eventID, final InviteViewFragment.ListWrapper accepters) {

        // One read per call, so each found user is added once, with no later updates.
        mDatabase.child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    User newUser = new User(dataSnapshot.getKey());
                    newUser.fullName = dataSnapshot.child("Name").getValue().toString();
                    newUser.userName = dataSnapshot.child("Username").getValue().toString();
                    newUser.profileImage = dataSnapshot.child("Profile Image").getValue().toString();
                    // Name, Username and Profile Image must exist, or toString() throws. FCM Token
                    // is there only when notifications are on.
                    if (dataSnapshot.child("FCM Token").exists())
                        newUser.fcm = dataSnapshot.child("FCM Token").getValue().toString();

                    // An empty image string becomes "none", the same no-picture marker that
                    // uploadToDB and uploadNewGoogleUserData write.
                    if (newUser.profileImage.isEmpty())
                        newUser.profileImage = "none";

                    accepters.add(newUser);
                } else {
                    // The user no longer exists, so drop them from the event
                    if(!eventID.isEmpty()) {
                        FirebaseDatabase.getInstance().getReference("events").child(eventID).child("users").child(userID).removeValue();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d("Read Error", "wtf happened - " + error.getMessage());
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        User user = (User) o;

        // Compares by id only, so two objects for the same uid are equal even when other fields
        // differ. A null id throws.
        return id.equals(user.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public int compareTo(Object o) {
        // Any object that is not a User sorts first with -1.
        if(!(o instanceof User)) {
            return -1;
        } else if(id.equals(((User) o).id)) {
            return 0;
        } else {
            int comp = fullName.compareToIgnoreCase(((User) o).fullName);

            // Names are compared ignoring case, and ties are broken by id so that distinct users
            // never compare equal. Example: "anna" with id "a1" against "Anna" with id "b2" gives
            // comp 0, then "a1" before "b2" gives a negative result. A null fullName throws.
            if(comp == 0) {
                return id.compareTo(((User) o).id);
            } else {
                return comp;
            }
        }
    }

    @Override
    public String getMainText() {
        return fullName;
    }

    @Override
    public String getSubText() {
        return userName;
    }

    @Override
    public String getProfilePicture() {
        return profileImage;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getSearchText() {
        return userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only mData, id, fullName, userName, profileImage and fcm survive, in this order. Names,
        // email, password and authUser are lost.
        out.writeInt(mData);
        out.writeString(id);
        out.writeString(fullName);
        out.writeString(userName);
        out.writeString(profileImage);
        out.writeString(fcm);
    }

    /**
     * Typed as a CellObject creator while returning User objects.
     */
    public static final Parcelable.Creator<CellObject> CREATOR
            = new Parcelable.Creator<CellObject>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Reads back what writeToParcel writes: the fields a friend's row holds. Both methods must
     * change together.
     */
    private User(Parcel in) {
        mData = in.readInt();
        id = in.readString();
        fullName = in.readString();
        userName = in.readString();
        profileImage = in.readString();
        fcm = in.readString();
    }
}
