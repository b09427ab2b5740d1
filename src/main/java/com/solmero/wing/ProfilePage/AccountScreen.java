/*
 * Shows the account screen: the user's profile picture above a list of settings rows, and lets the
 * user pick, upload and locally keep a new picture. onCreateView first fills the shared static
 * Data list with row labels and then finds the views and builds the list, so ListAdapter reads the
 * finished list. Tapping the picture asks for permissions through GrabImage. The chosen picture
 * comes back in onActivityResult, which reveals the hidden save menu item. Pressing save hides the
 * item again, starts the Firebase Storage upload and writes the bitmap to local storage; the
 * upload callbacks then record the download URL, or clear the stored URL on failure.
 */
package com.solmero.wing.ProfilePage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.Classes.User;
import com.solmero.wing.Event.CustomFragment;
import com.solmero.wing.GlobalFuncs.GetActivity;
import com.solmero.wing.ImageHandlers.GrabImage;
import com.solmero.wing.ImageHandlers.ImageSaver;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.solmero.wing.SaveData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class AccountScreen extends CustomFragment {

    /**
     * Holds the picture on screen; uploadImg reads its bitmap by casting the drawable to
     * BitmapDrawable.
     */
    private ImageView mImageView;
    private Button saveImg;
    private AlertDialog.Builder myBuilder;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Static so ListAdapter can read it as AccountScreen.Data when it is constructed; setData
     * replaces it each time the view is created.
     */
    static ArrayList<String> Data = new ArrayList<>();
    private ProgressDialog nDialog;
    /**
     * Set to true once a gallery or camera picture has been placed in mImageView; uploadImg does
     * nothing while it is false.
     */
    private boolean imgChange = false;
    private View view;
    private ScrollView scrollView;
    private BottomNavigationView mBottomNav = NewHomeScreen.mBottomNav;

    public AccountScreen() {
        super("Account");
    }

    /**
     * Attaches the shared toolbar's scrolling behaviour to this screen's scroll view, which
     * onCreateView has already found; onPause detaches it so another screen can attach its own.
     */
    @Override public void onResume(){
        super.onResume();
        NewHomeScreen.myToolbar.setScrollingView(scrollView);
        NewHomeScreen.myToolbar.setupScrollingView();
    }

    @Override public void onPause(){
        super.onPause();
        NewHomeScreen.myToolbar.disableScrollingView();
    }

    /**
     * Row labels are the stored user data followed by six fixed labels, so with n stored entries
     * "Notifications" lands at position n; ListAdapter's position switches expect it at 3.
     */
    private void setData(){
        pref = this.getContext().getSharedPreferences("UserData", Context.MODE_MULTI_PROCESS);
        Data = SaveData.grabFromStorage(pref);
        Data.addAll(Arrays.asList("Notifications", "Blocked", "Report", "Contact Team", "Share", "Log Out"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_account_screen, container, false);
        // setData must run before setUpVariables, because setUpRecyclerView inside it builds the
        // ListAdapter, which copies the Data reference when constructed.
        setData();
        setUpVariables();
        setUpVariableActions();
        return view;
    }

    private void setUpVariables(){
        // Edits the same "UserData" file that pref reads, so values committed here are read back
        // through pref.
        editor = this.getContext().getSharedPreferences("UserData", Context.MODE_MULTI_PROCESS).edit();

        // The options menu is enabled so save_btn gets inflated, but it stays hidden until a new
        // picture is picked.
        setHasOptionsMenu(true);
        setMenuVisibility(false);

        myBuilder = new AlertDialog.Builder(Objects.requireNonNull(this.getContext()), R.style.AlertDialogTheme);

        mImageView = view.findViewById(R.id.accountImgView);
        scrollView = view.findViewById(R.id.scroll_view);
        setUpRecyclerView();
    }

    private void setUpVariableActions(){

        this.view.setBackgroundColor(Color.WHITE);
        pref = this.getContext().getSharedPreferences("UserData", Context.MODE_MULTI_PROCESS);
        System.out.println("PROFILE IMG: " + NewHomeScreen.wingUser.profileImage);
        NewHomeScreen.wingUser.setProfileImage(mImageView, this.getContext(), pref, editor);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Any exception from the permission request is swallowed, so a failed tap
                    // leaves the picture unchanged.
                    GrabImage.requestMultiplePermissions(myBuilder);
                } catch (Exception ignored){
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_btn, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item starts an upload; every item still goes on to the default handling.
        if (item.getItemId() == R.id.saveImg){
            uploadImg();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpRecyclerView(){
        RecyclerView recyclerView = this.view.findViewById(R.id.profileRecycleView);
        ListAdapter adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(Objects.requireNonNull(this.getContext()).getApplicationContext()));
    }

    /**
     * Acts only after a new picture was chosen; hiding the save item first keeps a second tap from
     * starting a second upload.
     */
    private void uploadImg(){
        if (imgChange) {
            setMenuVisibility(false);
            Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
             // upload the image to firebase storage and save it locally
             handleUpload(bitmap);
             // The local copy is written right after the upload starts, without waiting for its
             // result, so it exists even if the upload later fails.
             ImageSaver imageSaver = new ImageSaver(this.getContext());
             imageSaver.setFileName("profilePic.png");
             imageSaver.setDirectoryName("images");
             imageSaver.save(bitmap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns before either request code is checked, so the picture and
        // imgChange stay as they were.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // The gallery result gives a content URI, read here as a full-size bitmap; a null intent
        // leaves everything unchanged.
        if (requestCode == GrabImage.GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(Objects.requireNonNull(this.getActivity()).getContentResolver(), contentURI);
                    mImageView.setImageBitmap(bitmap);
                    imgChange = true;
                    setMenuVisibility(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this.getActivity().getApplicationContext(), "Image storage failed!", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (requestCode == GrabImage.CAMERA) {
            // The camera result carries only a small thumbnail in the "data" extra, and that
            // thumbnail becomes the image that is uploaded.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            mImageView.setImageBitmap(thumbnail);
            imgChange = true;
            setMenuVisibility(true);
        }
    }

    /**
     * Uploads the bitmap while a progress dialog shows; a successful upload chains into
     * getDownloadUrl, which closes the dialog.
     */
    protected void handleUpload(Bitmap bitmap) {
        nDialog = new ProgressDialog(GetActivity.getRunningActivity());
        nDialog.setTitle("Uploading Profile Image \uD83E\uDD73");
        nDialog.setIndeterminate(false);
        // The user can close the dialog. The code dismisses it when the download URL arrives or
        // the upload or the URL request fails.
        nDialog.setCancelable(true);
        nDialog.show();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses at JPEG quality 50 into memory before the upload, so the full bitmap is never
        // sent.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        // Needs a signed-in user; the object path is keyed by that uid, so every upload by the
        // same user goes to the same path.
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final StorageReference reference = FirebaseStorage.getInstance().getReference().child("profileImages")
                .child(userId + ".png");
        reference.putBytes(baos.toByteArray()).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The URL is requested only after the bytes are stored, because the object does
                // not exist before then.
                getDownloadUrl(reference);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // handle image upload error
                Log.e("TAG", "onFailure: ", e.getCause());
                nDialog.dismiss();
                // The saved copy is not the stored picture, so the next visit downloads that one;
                // the save item comes back for another try.
                editor.putString("profImage", "").commit();
                setMenuVisibility(true);
                Toast.makeText(nDialog.getContext(), "Image upload failed!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The uploaded object's download URL is stored under "profImage" and written to the user record.
     */
    private void getDownloadUrl(StorageReference reference) {
        reference.getDownloadUrl()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // This failure path closes the dialog and shows a toast near the top, 50
                        // px down; the profImage value and the hidden save item stay as they were.
                        nDialog.dismiss();
                        Toast toast = Toast.makeText(getContext(), "Image upload failed!",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP| Gravity.CENTER,0,50);
                        toast.show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Log.d("TAG", "onSuccess: " + uri);
                        // commit writes the URL synchronously before the user record is updated.
                        editor.putString("profImage", uri.toString()).commit();
                        // Requires a current user; requireNonNull throws here rather than passing
                        // null on to the update.
                        User.updateProfileImage(Objects.requireNonNull(NewHomeScreen.wingUser.getInstance().getCurrentUser()), uri.toString());
                        Toast toast = Toast.makeText(getContext(), "Success!",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP| Gravity.CENTER,0,50);
                        toast.show();
                        nDialog.dismiss();
                    }
                });
    }
}
