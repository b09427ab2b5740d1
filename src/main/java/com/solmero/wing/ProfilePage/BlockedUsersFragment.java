/*
 * Lists the users the current user has blocked and lets them unblock one after confirming. Each
 * onResume requests a user record for every id in NewHomeScreen.listsFromDB.blockedUsers into the
 * blockedUsers wrapper, and each onPause clears the wrapper, so returning to the screen starts
 * from an empty list. The inner adapter reads its rows straight from blockedUsers.list. It shows
 * each row with a picture, a name and a close button, and the button opens the unblock dialog.
 */
package com.solmero.wing.ProfilePage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.Classes.User;
import com.solmero.wing.Event.ContactsPreviewAdapter;
import com.solmero.wing.Event.CustomFragment;
import com.solmero.wing.Event.InviteViewFragment;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.GlobalFuncs.SpacingItemDecoration;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.squareup.picasso.Picasso;

public class BlockedUsersFragment extends CustomFragment {

    private RecyclerView recyclerView;
    private BlockUsersAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Collects the fetched users; its list is the only data the adapter reads.
     */
    private InviteViewFragment.ListWrapper blockedUsers = new InviteViewFragment.ListWrapper();
    private AlertDialog.Builder myBuilder;
    /**
     * Gives 20 of space above and below each row and none at the sides, passed to
     * SpacingItemDecoration.
     */
    private static final int CELL_PADDING_TOP = 20;
    private static final int CELL_PADDING_RIGHT = 0;
    private static final int CELL_PADDING_LEFT = 0;
    private static final int CELL_PADDING_BOTTOM = 20;

    public BlockedUsersFragment(){
        super("Blocked Users");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_friends_list, container, false);

        // Built once and reused for every unblock confirmation.
        myBuilder = new AlertDialog.Builder(this.getContext(), R.style.AlertDialogTheme);

        // Configure scrolling recycler view
        recyclerView = v.findViewById(R.id.friends_recycler);
        layoutManager = new LinearLayoutManager(v.getContext());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new BlockUsersAdapter();
        recyclerView.setAdapter(mAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(v.getContext(), RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Adds spacing on top of the line divider, so rows get both.
        recyclerView.addItemDecoration(new SpacingItemDecoration(CELL_PADDING_TOP, CELL_PADDING_BOTTOM, CELL_PADDING_LEFT, CELL_PADDING_RIGHT));
        return v;
    }

    @Override public void onResume() {
        super.onResume();
        NewHomeScreen.myToolbar.setScrollingView(recyclerView);
        NewHomeScreen.myToolbar.setupScrollingView();
        // Fetching here rather than in onCreateView means changes to the block list made elsewhere
        // show up on return.
        getBlockedUsers();
    }

    @Override public void onPause() {
        super.onPause();
        NewHomeScreen.myToolbar.disableScrollingView();
        // Emptying the list here keeps the next onResume fetch from adding the same users a second
        // time.
        blockedUsers.clear();
    }

    private void getBlockedUsers(){
        // The wrapper gets the adapter before any lookup starts adding users to it.
        blockedUsers.setAdapter(mAdapter);
        for (String user : NewHomeScreen.listsFromDB.blockedUsers){
            User.getUserForAndAddToList(user, "", blockedUsers);
        }
    }

    // *********************
    // ** RECYCLER ADAPTER
    // *********************

    class BlockUsersAdapter extends RecyclerView.Adapter<ContactsPreviewAdapter.ContactsPreviewHolder>
    {
        @Override
        public ContactsPreviewAdapter.ContactsPreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View cellRow = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_row, parent, false);
            return new ContactsPreviewAdapter.ContactsPreviewHolder(cellRow);
        }

        @Override
        public void onBindViewHolder(@NonNull final ContactsPreviewAdapter.ContactsPreviewHolder holder, int position) {
            // "none" marks a user with no picture and gets the bundled placeholder; any other
            // value is handed to Picasso as an image address.
            if (blockedUsers.list.get(position).getProfilePicture().equals("none")){
                ImageView profileImageView = holder.view.findViewById(R.id.recycler_profile_img);
                profileImageView.setImageResource(R.drawable.profilephoto_1);
            } else {
                Picasso.get().load(blockedUsers.list.get(position).getProfilePicture()).into((ImageView)holder.view.findViewById(R.id.recycler_profile_img));
            }
            ((TextView)holder.view.findViewById(R.id.recycler_user_fullname)).setText(blockedUsers.list.get(position).getMainText());
            ((TextView)holder.view.findViewById(R.id.recycler_user_username)).setText(blockedUsers.list.get(position).getSubText());
            ((ImageButton)holder.view.findViewById(R.id.recycler_add_user)).setImageResource(R.drawable.ic_dialog_close_dark);

            holder.view.findViewById(R.id.recycler_add_user).setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v){
                    // The position is read at click time, not bind time, so after earlier rows are
                    // removed the click still targets this row's current index.
                    removeUser(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return blockedUsers.list.size();
        }


        /**
         * The user and index are captured when the dialog opens; only the positive button acts, so
         * dismissing the dialog changes nothing.
         */
        private void removeUser(final int index){
            final CellObject user = blockedUsers.list.get(index);
            DialogueBoxes.displayDialogueBox(myBuilder, "Do you want to unblock " + user.getMainText() + "?", "You will now be able to receive future invites from " + user.getMainText() + ".", new DialogInterface.OnClickListener(){
                // For the positive button on the alert Dialog Box
                @Override public void onClick(DialogInterface dialog, int which){
                    // Unblocks on the user object first, then drops the row at the same index from
                    // the wrapper.
                    NewHomeScreen.wingUser.unblockUser(user);
                    blockedUsers.remove(index);
                }
            });
        }
    }
}
