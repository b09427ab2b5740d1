/*
 * Feeds the account screen's settings list: one profile_row per entry in AccountScreen.Data, with
 * section headers above some rows and an action when a row is tapped. Headers and actions are both
 * chosen by adapter position alone, not by row text. Positions 3 to 8 line up with the six labels
 * appended in AccountScreen.setData only when the stored data puts exactly three entries ahead of
 * them.
 */
package com.solmero.wing.ProfilePage;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.Event.CustomFragment;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter {
    private Context con;
    /**
     * Captured at construction, so AccountScreen must fill Data before creating this adapter; a
     * later reassignment of AccountScreen.Data is not seen here.
     */
    private ArrayList<String> TableViewData = AccountScreen.Data;
    private SharedPreferences prefs;
    private AlertDialog.Builder myBuilder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_row, parent, false);
        // The context is kept from the parent so that row clicks can later build dialog builders
        // with it.
        con = parent.getContext();
        return new ListViewHolder(row);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListViewHolder viewHolder = (ListViewHolder) holder;
        viewHolder.bindView(position, con);

    }

    @Override
    public int getItemCount() {
        return TableViewData.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView mHeader;
        private TextView mRowText;
        private Switch mNotification;

        /**
         * Hides the header and switch first because holders are recycled, then reveals headers at
         * positions 0, 3, 4 and 6 and the switch only at 3; for example, position 4 shows "Manage
         * Users". The switch is never clickable, so tapping row 3 opens a dialog instead.
         */
        private void setUpHeaders(){
            mNotification.setVisibility(View.INVISIBLE);
            mNotification.setClickable(false);
            mHeader.setVisibility(View.INVISIBLE);
            int position = this.getAdapterPosition();
            switch (position){
                case 0:
                    mHeader.setVisibility(View.VISIBLE);
                    mHeader.setText("Profile");
                    break;
                case 3:
                    mHeader.setVisibility(View.VISIBLE);
                    mNotification.setVisibility(View.VISIBLE);
                    mHeader.setText("Alerts");
                    break;
                case 4:
                    mHeader.setVisibility(View.VISIBLE);
                    mHeader.setText("Manage Users");
                    break;
                case 6:
                    mHeader.setVisibility(View.VISIBLE);
                    mHeader.setText("General");
                    break;
                default:
                    break;
            }
        }

        /**
         * Builds a fresh dialog builder on each click. Position 4 pushes a new
         * BlockedUsersFragment onto the HOME stack and shows it in place of the previous top;
         * positions 0 to 2 do nothing.
         */
        private void setUpRowActions(){
            myBuilder = new AlertDialog.Builder(con, R.style.AlertDialogTheme);
            switch (this.getAdapterPosition()){
                case 3:
                    RowActions.notificationSwitchAction(myBuilder);
                    break;
                case 4:
                    BlockedUsersFragment blockedFragment = new BlockedUsersFragment();
                    NewHomeScreen.screenStack.push(ScreenStack.TabName.HOME, blockedFragment);
                    CustomFragment.showOtherFragment(NewHomeScreen.screenStack.getPrevious(ScreenStack.TabName.HOME), NewHomeScreen.screenStack.peek(ScreenStack.TabName.HOME));
                    break;
                case 5:
                    NewHomeScreen.reportWeb.displayReportScreen();
                    break;
                case 6:
                    RowActions.sendFeedbackEmail();
                    break;
                case 7:
                    RowActions.sendAppLink();
                    break;
                case 8:
                    DialogueBoxes.signOutConfirm(myBuilder, con);
                    break;
            }
        }
        private ListViewHolder(View v) {
            super(v);
            mHeader = v.findViewById(R.id.profHeader);
            mRowText = v.findViewById(R.id.profRow);
            mNotification = v.findViewById(R.id.profNotifSwitch);
            // The switch mirrors the system notification setting as read when the holder is
            // created, not on each bind.
            if (RowActions.isNotificationsEnabled()){
                mNotification.setChecked(true);
            } else {
                mNotification.setChecked(false);
            }
            v.setOnClickListener(this);
        }


        private void bindView(int position, Context con) {
            setUpHeaders();
            mRowText.setText(TableViewData.get(position));
        }

        @Override
        public void onClick(View v) {
            setUpRowActions();
        }
    }
}
