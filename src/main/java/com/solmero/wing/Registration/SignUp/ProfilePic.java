/*
 * Lets a newly registered user pick a profile picture, upload it to Firebase Storage, and save its
 * download URL on the user record. At the end it shows an email-verification dialog that signs out
 * and opens the login screen. Tapping the image hands the shared dialog builder to GrabImage.
 * onActivityResult receives the GALLERY or CAMERA result, shows the bitmap and sets imgChange.
 * Looks Good uploads only when imgChange is set, chaining handleUpload, getDownloadUrl,
 * User.updateProfileImage and confirmEmail. Skip goes straight to confirmEmail, and the back
 * button is swallowed.
 */
package com.solmero.wing.Registration.SignUp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmero.wing.Classes.User;
import com.solmero.wing.ImageHandlers.GrabImage;
import com.solmero.wing.R;
import com.solmero.wing.Registration.SignIn.LoginScreen;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;

public class ProfilePic extends AppCompatActivity {
    private ImageView mImageView;
    private Button skip;
    private Button looksGood;
    private ProgressDialog nDialog;
    /**
     * Becomes true only after a gallery or camera image has been put into the image view, so
     * uploadImg never uploads the layout's initial drawable.
     */
    private boolean imgChange = false;
    private FirebaseAuth mAuth;
    /**
     * Shared by the permission request and confirmEmail, so whatever title, message and button
     * confirmEmail sets stay on this one builder.
     */
    private AlertDialog.Builder myBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_pic_upload_sign_up);

        mAuth = FirebaseAuth.getInstance();

        setUpVariables();
        variableActions();
    }

    private void setUpVariables() {
        mImageView = findViewById(R.id.imageView);
        looksGood = findViewById(R.id.profileLooksGoodBtn);
        skip = findViewById(R.id.skipButton);
        // Reset on every creation, so a recreated activity needs a fresh pick before Looks Good
        // uploads anything.
        imgChange = false;
    }

    private void variableActions() {
        //custom dialog
        myBuilder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrabImage.requestMultiplePermissions(myBuilder);
            }
        });

        looksGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImg();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmEmail(myBuilder);
            }
        });
    }

    private void uploadImg(){
        // With no image chosen, Looks Good behaves exactly like Skip; with one chosen, the bitmap
        // is read back from the view rather than kept separately.
        if (imgChange){
            handleUpload(((BitmapDrawable) mImageView.getDrawable()).getBitmap());
        }else{
            confirmEmail(myBuilder);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns early and leaves imgChange and the current image as they were.
        if (resultCode == RESULT_CANCELED) {
            return;
        }else if (requestCode == GrabImage.GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);

                    mImageView.setImageBitmap(bitmap);
                    imgChange = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image storage failed!", Toast.LENGTH_SHORT).show();
                }
            }

        }else if (requestCode == GrabImage.CAMERA) {
            // The camera result carries only a small bitmap in the "data" extra, and that
            // thumbnail is what gets shown and later uploaded.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            mImageView.setImageBitmap(thumbnail);
            imgChange = true;
        }
    }

    protected void handleUpload(Bitmap bitmap) {
        nDialog = new ProgressDialog(ProfilePic.this);
        nDialog.setTitle("Creating Account! \uD83E\uDD73");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();
        // Made non-cancelable once shown, so back or an outside tap cannot close it. It is
        // dismissed when the download URL arrives or the upload or the URL request fails.
        nDialog.setCancelable(false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail, and the whole compressed image is held in memory
        // before upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // The path is keyed by the signed-in user's uid, so each user maps to a single storage
        // object and a second upload targets the same name.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        final StorageReference reference = FirebaseStorage.getInstance().getReference()
                .child("profileImages")
                .child(uid + ".png");

        reference.putBytes(baos.toByteArray())
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The download URL can be requested only after the bytes are stored, which
                        // is why it is chained from the upload's success.
                        getDownloadUrl(reference);

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("TAG", "onFailure: ", e.getCause());
                        // Looks Good tries again, Skip goes on without the picture.
                        nDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Image upload failed!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void getDownloadUrl(StorageReference reference){
        reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Log.d("TAG", "onSuccess: " + uri);
                // requireNonNull throws if no user is signed in by the time the URL arrives,
                // instead of passing null on.
                User.updateProfileImage(Objects.requireNonNull(mAuth.getCurrentUser()),uri.toString());
                nDialog.dismiss();
                // The verification dialog appears only after the progress dialog is dismissed and
                // the URL has been handed to User.
                confirmEmail(myBuilder);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                nDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Image upload failed!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void goToLogIn() {
        // Signing out first means the user must log in again, after verifying the email, before
        // reaching the app.
        mAuth.signOut();
        startActivity(new Intent(ProfilePic.this, LoginScreen.class));
    }

    /**
     * Builds a new dialog from the shared builder on each call; being non-cancelable, it can be
     * left only through Okay, which leads to goToLogIn.
     */
    private void confirmEmail(AlertDialog.Builder myBuilder){
        //assign values
        myBuilder.setTitle("Almost There!");
        myBuilder.setMessage("Please check your email for the verification link to authorize your account.");

        //add buttons
        myBuilder.setPositiveButton("Okay \uD83D\uDC4D", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToLogIn();
            }
        });

        myBuilder.setCancelable(false);
        myBuilder.show();
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so the system back press does nothing on this screen.
        Log.i("BackpressPP", "Can NOT PRESS BACK BUTTON");
    }
}
