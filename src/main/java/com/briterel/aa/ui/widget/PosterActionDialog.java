/*
 * Shows a preview of the poster and two selector buttons that switch pickedFile between the
 * entity's user card and product card, then runs one action on the picked file. The constructor
 * builds the storage PermissionHelper with this object as its callback, and the host activity must
 * forward permission results through onRequestPermissionsResult for a save to go ahead. Call
 * showDialog before any button can be tapped, because act and save dismiss the dialog it creates.
 */
package com.briterel.aa.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briterel.aa.R;
import com.briterel.aa.entry.PosterEntity;
import com.briterel.aa.entry.Share;
import com.briterel.aa.ui.activities.ShareActivity;

import unnamed.ImageLoader;
import unnamed.PermissionHelper;

/**
 * What can be done with a made poster: it shows the poster with the user's card or with the
 * product card (the two files of the entity, one picked at a time), and the action of the button
 * that opened it: 1 saves the picked poster into the gallery (asking for storage before Android
 * 10), 2 shares it to WeChat through ShareActivity.
 */
public class PosterActionDialog implements PermissionHelper.PermissionCallback {
    public final Activity activity;
    public final PosterEntity entity;
    public final int which;
    public final String type;
    public final String id;
    public Dialog dialog;
    /**
     * Starts as the user card and changes with each selector tap; save and share read it at the
     * moment the action runs.
     */
    public String pickedFile;
    private final PermissionHelper storagePermission;

    public PosterActionDialog(Activity activity, PosterEntity entity, int which, String type, String id) {
        this.activity = activity;
        this.entity = entity;
        this.which = which;
        this.type = type;
        this.id = id;
        this.pickedFile = entity.getUserCard();
        storagePermission = new PermissionHelper(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new String[]{activity.getString(R.string.storagePermissionTitle)}, this);
    }

    public PosterActionDialog showDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = activity.getLayoutInflater().inflate(R.layout.dialog_poster_action, null);
        dialog.setContentView(root);
        ImageView preview = root.findViewById(R.id.posterPreview);
        TextView userCard = root.findViewById(R.id.userCardButton);
        TextView productCard = root.findViewById(R.id.productCardButton);
        // Each selector passes itself as the selected view and the other as the unselected one, so
        // only one of them is marked selected at a time.
        userCard.setOnClickListener(v -> pick(entity.getUserCard(), preview, userCard, productCard));
        productCard.setOnClickListener(v -> pick(entity.getProductCard(), preview, productCard, userCard));
        // This initial pick matches the constructor's default and loads the preview before the
        // dialog appears.
        pick(entity.getUserCard(), preview, userCard, productCard);
        TextView action = root.findViewById(R.id.posterActionButton);
        // Any value of which other than 1 is labelled and handled as a share.
        action.setText(which == 1 ? R.string.poster_save : R.string.poster_share);
        action.setOnClickListener(v -> act());
        dialog.show();
        // setLayout runs after show, so the dialog spans the screen width and its height follows
        // the content.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    private void pick(String file, ImageView preview, View selected, View other) {
        pickedFile = file;
        selected.setSelected(true);
        other.setSelected(false);
        ImageLoader.loadDefault(activity, file, preview);
    }

    private void act() {
        if (which == 1) {
            // From Android 10 (Q) on, the save runs without asking. Below that, it runs only from
            // onGranted once storage access is granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                storagePermission.request(null, activity.getString(R.string.poster_save));
            } else {
                save();
            }
        } else {
            Intent intent = new Intent(activity, ShareActivity.class);
            intent.putExtra("target", ShareActivity.TARGET_WEBPAGE);
            // The extra carries the picked file and the entity's copywriting. putExtra accepts
            // only a Parcelable or Serializable object here.
            intent.putExtra("share_data", new Share.Image(pickedFile, entity.getCopywriting()));
            activity.startActivity(intent);
            // The dialog closes as soon as the share starts, whereas a save closes it only on
            // success.
            dialog.dismiss();
        }
    }

    private void save() {
        ImageLoader.saveImageToGallery(activity, pickedFile, new ImageLoader.Callback() {
            @Override
            public void onSuccess(String path) {
                Toast.makeText(activity, R.string.poster_saved, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onError() {
                // On failure the dialog stays open, so the user can try again or pick the other
                // card.
                Toast.makeText(activity, R.string.poster_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The host activity hands its permission results here. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result on to the storage helper, which was built with this dialog as its
        // callback.
        storagePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onGranted(int requestCode) {
        save();
    }
}
