/*
 * Shows a list of CellObject contacts as cells with a profile picture and a name, and can offer a
 * long-press menu to add a contact as a friend or block them. The one-argument constructor builds
 * a display-only adapter. The three-argument one stores the Context and AlertDialog.Builder that
 * the menu and confirmation dialog need, and turns the menu on. The adapter reads the list it was
 * given directly, so whoever changes that list must notify the adapter.
 */
package com.solmero.wing.Event;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.Classes.User;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactsPreviewAdapter extends RecyclerView.Adapter<ContactsPreviewAdapter.ContactsPreviewHolder>{
    private List<CellObject> friends;
    private Context myContext;
    private AlertDialog.Builder myBuilder;
    /**
     * Set by the constructor and true only for the three-argument form, so myContext and myBuilder
     * are always set whenever the menu is built.
     */
    private boolean showMenu;

    /**
     * Display-only form: myContext and myBuilder stay null, which onBindViewHolder tolerates
     * because it uses them only when showMenu is true.
     */
    public ContactsPreviewAdapter(List<CellObject> list) {
        friends = list;
        showMenu = false;
    }

    public ContactsPreviewAdapter(List<CellObject> list, Context context, AlertDialog.Builder builder) {
        friends = list;
        myContext = context;
        myBuilder = builder;
        showMenu = true;
    }

    public static class ContactsPreviewHolder extends RecyclerView.ViewHolder {
        // Store the current view
        public View view;

        public ContactsPreviewHolder(View itemView) {
            super(itemView);
            view = itemView;

        }
    }

    @NonNull
    @Override
    public ContactsPreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.preview_contact_cell, parent, false);
        return new ContactsPreviewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsPreviewHolder holder, int position) {
        // The literal string "none" marks a contact without a picture and gets the bundled default
        // drawable; any other value is treated as an image URL and loaded by Picasso into the same
        // ImageView.
        if(friends.get(position).getProfilePicture().equals("none")){
            ImageView image = holder.view.findViewById(R.id.preview_image);
            image.setImageResource(R.drawable.profilephoto_1);
        }else{
            Picasso.get().load(friends.get(position).getProfilePicture()).into((ImageView) holder.view.findViewById(R.id.preview_image));
        }
        TextView name = holder.view.findViewById(R.id.preview_name);
        name.setText(friends.get(position).getMainText());
        if(showMenu){
            holder.view.setLongClickable(true);
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The popup anchors on the pressed cell and uses the Context given to the
                    // three-argument constructor.
                    PopupMenu popup = new PopupMenu(myContext, holder.view);
                    //Inflating the Popup using xml file
                    popup.inflate(R.menu.user_context_menu);
                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.add_as_friend:
                                    // The position is read at click time with getAdapterPosition
                                    // rather than the bound position, so the name and user match
                                    // the row where it sits now even if items shifted after
                                    // binding; the add happens only when the dialog's listener
                                    // fires.
                                    DialogueBoxes.displayDialogueBox(myBuilder, "Add New Friend", "Are you sure you want to add " + friends.get(holder.getAdapterPosition()).getMainText() + " as a friend?", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The cast requires the long-pressed CellObject to be
                                            // a User; any other subtype throws ClassCastException
                                            // here.
                                            NewHomeScreen.listsFromDB.addToFriendsList((User) friends.get(holder.getAdapterPosition()), FirebaseAuth.getInstance());
                                            System.out.println("Friend Added");
                                        }
                                    });
                                    break;
                                case R.id.block_user:
                                    NewHomeScreen.wingUser.blockUser(friends.get(holder.getAdapterPosition()), myBuilder);
                                    break;
                                default:
                                    // Returning false leaves other menu items unhandled; both
                                    // handled cases break out to return true.
                                    return false;
                            }
                            return true;
                        }
                    });
                    popup.show();
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }
}
