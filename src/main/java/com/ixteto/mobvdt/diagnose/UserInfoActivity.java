/*
 * Shows and edits the signed-in user's profile and head image. The text fields are filled from
 * CacheUtils, and the right title button toggles between view mode and edit mode. Leaving edit
 * mode through that button submits the four fields to the server, while back in edit mode reverts
 * them from the cache. The head image passes from a bottom chooser, to the camera (after CAMERA
 * permission) or the gallery, to the system crop screen, to onActivityResult, which saves a
 * 300x300 PNG named after the user id and broadcasts the bitmap. Request codes 0 (gallery), 1
 * (camera) and 2 (crop) link each launch to its result.
 */
package com.ixteto.mobvdt.diagnose;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.utils.cache.CacheUtils;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.imageupload.ImageUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.ixteto.httpnet.core.request.HttpRequest;
import com.ixteto.mobvdt.api.ServerApi;

public class UserInfoActivity extends AbBaseActivity implements TextWatcher, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private EditText userIdEdit, firstNameEdit, lastNameEdit, cellPhoneEdit, nickNameEdit;
    /**
     * Trimmed copies of the four edits, refreshed by afterTextChanged; submitUserInfo sends these
     * rather than reading the views.
     */
    private String firstName, lastName, nickName, cellPhone;
    private ImageView headerImage;
    private final String extraFromKey = "from";
    /**
     * Sent under the "from" key so the register screen is opened for a password change.
     */
    private final int fromPasswordChange = 8;
    private TextView changePasswordView;
    /**
     * Kept in a field so that the chooser's button clicks can dismiss it.
     */
    private Dialog imageChooserDialog;

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initViews() {
        userIdEdit = (EditText) findViewById(R.id.userid_info);
        headerImage = (ImageView) findViewById(R.id.user_header);
        userIdEdit.setText(CacheUtils.getUserId(UserInfoActivity.this));
        firstNameEdit = (EditText) findViewById(R.id.firstname_info);
        lastNameEdit = (EditText) findViewById(R.id.lastname_info);
        nickNameEdit = (EditText) findViewById(R.id.nickname_info);
        cellPhoneEdit = (EditText) findViewById(R.id.cellphonenum);
        changePasswordView = (TextView) findViewById(R.id.password_change);
        findViewById(R.id.txt_change_header).setOnClickListener(this);
        headerImage.setOnClickListener(this);
        changePasswordView.setOnClickListener(this);
        // The watchers are attached before fillUserFields runs. Each setText then fires
        // afterTextChanged, which copies the cached values into the string fields, so a submit
        // without edits still sends them.
        firstNameEdit.addTextChangedListener(this);
        lastNameEdit.addTextChangedListener(this);
        nickNameEdit.addTextChangedListener(this);
        cellPhoneEdit.addTextChangedListener(this);
        setTitleText(getResources().getString(R.string.user_info));
        setRightText(R.string.info_edit);
        setLeftIcon(R.mipmap.tool_return);
        setupStatusBar();
        fillUserFields();
        // Shows the head image saved earlier, if any, in place of the layout default.
        loadSavedHeadImage();
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        toggleEditMode();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back discards the edits and stays on the screen; only in view mode does it
        // finish.
        if (!isViewMode) {
            cancelEdit();
        } else {
            finish();
        }

    }

    public void fillUserFields() {
        firstNameEdit.setText(CacheUtils.getFirstName(this));
        lastNameEdit.setText(CacheUtils.getLastName(this));
        nickNameEdit.setText(CacheUtils.getNickName(this));
        cellPhoneEdit.setText(CacheUtils.getPhoneNumber(this));
    }

    @Override
    protected boolean handleMessage2(Message msg) {
        return false;
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> dataList) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_header:
            case R.id.txt_change_header:
                showImageChooser();
                break;

            case R.id.password_change:
                Intent intent = new Intent("com.ixteto.mobvdt.diagnose.UserRegisterActivity");
                // The value 8 under "from" tells the register screen the request is a password
                // change.
                intent.putExtra(extraFromKey, fromPasswordChange);
                startActivity(intent);
                break;

            case R.id.btn_open_camera:
                // The chooser is dismissed here for the camera, while pickImageFromGallery
                // dismisses it itself.
                imageChooserDialog.dismiss();
                openCamera();
                break;
            case R.id.btn_choose_img:
                pickImageFromGallery();
                break;
            case R.id.btn_cancel:
                imageChooserDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The annotation makes EasyPermissions call this method again once request 2500 is granted;
     * the second call finds the permission and launches the camera. The rationale text passed is
     * empty.
     */
    @AfterPermissionGranted(2500)
    public void openCamera() {
        if (EasyPermissions.hasPermissions(this,
                "android.permission.CAMERA")) {
            launchCamera();
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, "",
                    2500, "android.permission.CAMERA");
        }

    }

    private void launchCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo is written to image.jpg at the external storage root, and photoUri remembers
        // it so that result code 1 can crop it.
        photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 1);
    }

    private void pickImageFromGallery() {
        imageChooserDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 0);
    }

    /**
     * Going from view mode to edit mode enables the four fields, puts the cursor at the end of the
     * first name, and labels the buttons Save and Cancel. Going back disables the fields, submits
     * them and restores the Edit label and the return icon.
     */
    public void toggleEditMode() {

        if (isViewMode) {
            setRightText(R.string.info_save);
            firstNameEdit.requestFocus();
            firstNameEdit.requestFocusFromTouch();
            firstNameEdit.setSelection(firstNameEdit.getText().length());
            firstNameEdit.setEnabled(true);
            lastNameEdit.setEnabled(true);
            nickNameEdit.setEnabled(true);
            cellPhoneEdit.setEnabled(true);
            isViewMode = false;
            setLeftText(R.string.cancel_button);
        } else {
            setLeftIcon(R.mipmap.tool_return);
            setRightText(R.string.info_edit);
            firstNameEdit.setEnabled(false);
            lastNameEdit.setEnabled(false);
            nickNameEdit.setEnabled(false);
            cellPhoneEdit.setEnabled(false);
            submitUserInfo();
            isViewMode = true;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on, so a cancelled camera, gallery or crop screen changes
        // nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 0:
                        // Gallery result: the chosen content Uri goes to the crop screen.
                        Uri uri = data.getData();
                        cropImage(uri);
                        break;
                    case 1:
                        cropImage(photoUri);
                        break;
                    case 2:
                        // Crop result: a null Intent is skipped.
                        if (data != null)
                            handleCropResult(data);
                        break;
                }
                break;
            default:
                break;
        }


        // returning from the app settings screen
        if (requestCode == 16061) {
            if (EasyPermissions.hasPermissions(this, "android.permission.CAMERA")) {
                launchCamera();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills from cache on resume only in view mode, so edits in progress are kept on the
        // return from the camera, gallery or crop screens.
        if (isViewMode) {
            fillUserFields();
        }
    }

    /**
     * Static, so the camera target survives a new instance of this screen while the camera is
     * open.
     */
    private static Uri photoUri;

    /**
     * Asks the system crop action for a 1:1 square scaled to 300x300 and returned inline as a
     * bitmap extra. photoUri is updated to the source so that handleCropResult can correct
     * orientation from it.
     */
    protected void cropImage(Uri face) {
        if (face == null) {
            Log.i("tag", "The uri is not exist.");
        }
        photoUri = face;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(face, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    /**
     * Reads the "data" bitmap, corrects its orientation from the source Uri, shows it and saves
     * it. It is then dispatched as what 256 to the filters registered under
     * "MSG_UPDATE_HEAD_IMG_NAME".
     */
    protected void handleCropResult(Intent data) {
        Bundle extras = data.getExtras();
        if (null != extras) {
            Bitmap bitmap = ImageUtils.fixOrientation((Bitmap) extras.getParcelable("data"), photoUri);
            headerImage.setImageBitmap(bitmap);
            saveHeadImage(bitmap);
            Message message = new Message();
            message.what = 256;
            message.obj = bitmap;
            MsgBusManager.getInstance().dispatchToFilters(message, "MSG_UPDATE_HEAD_IMG_NAME");
        }
    }

    private final String imageSuffix = ".png";
    /**
     * Saved images are named user id plus ".png"; for user id u42 the file is <external
     * storage>/Scan/data/Image/u42.png. saveHeadImage and loadSavedHeadImage build the same path.
     */
    private final String imageDir = Environment.getExternalStorageDirectory() .getAbsolutePath() + File.separator + "Scan" + File.separator + "data" + File.separator + "Image";
    private void saveHeadImage(Bitmap bitmap) {
        String imagePath = ImageUtils.saveBitmap(bitmap, imageDir, CacheUtils.getUserId(this) + imageSuffix);
        Log.e("imagePath", "" + imagePath);
    }

    private void loadSavedHeadImage() {
        // decodeFile yields null when no image was saved, and the layout image is then kept.
        Bitmap bitmap = BitmapFactory.decodeFile(imageDir + File.separator + CacheUtils.getUserId(this) + imageSuffix);
        if (null != bitmap) {
            headerImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All four fields are re-read whichever edit changed, so the copies always match the views
        // together.
        firstName = firstNameEdit.getText().toString().trim();
        lastName = lastNameEdit.getText().toString().trim();
        nickName = nickNameEdit.getText().toString().trim();
        cellPhone = cellPhoneEdit.getText().toString().trim();
    }


    private void submitUserInfo() {
        String token = CacheUtils.getUserToken(this);
        String userId = CacheUtils.getUserId(this);
        // Sends the four cached strings with the user id and token, an empty second argument and
        // the value 13000.
        HttpRequest request = ServerApi.getInstance().buildRegisterRequest(userId, "", token, firstName, lastName, nickName, cellPhone, 13000);
        ServerApi.getInstance().changeCustomerInfo(UserInfoActivity.this, request);
    }

    private void cancelEdit() {
        setLeftIcon(R.mipmap.tool_return);
        setRightText(R.string.info_edit);
        // Refilling from the cache also fires afterTextChanged, so the string copies revert
        // together with the views.
        fillUserFields();
        firstNameEdit.setEnabled(false);
        lastNameEdit.setEnabled(false);
        nickNameEdit.setEnabled(false);
        cellPhoneEdit.setEnabled(false);
        isViewMode = true;
    }

    private void showImageChooser() {
        imageChooserDialog = new Dialog(this, R.style.baselibrary_search_dialog_style);

        // Builds a chooser with camera, gallery and cancel buttons, each routed to onClick.
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.camera_dailog, null);
        root.findViewById(R.id.btn_open_camera).setOnClickListener(this);
        root.findViewById(R.id.btn_choose_img).setOnClickListener(this);
        root.findViewById(R.id.btn_cancel).setOnClickListener(this);
        imageChooserDialog.setContentView(root);
        Window dialogWindow = imageChooserDialog.getWindow();
        // The chooser sits at the bottom of the screen at full screen width. measure(0, 0) is an
        // unspecified measure, so the height becomes the content's natural height.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -20;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.alpha = 9.0f;
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9.0f;
        dialogWindow.setAttributes(lp);
        imageChooserDialog.show();
    }

    /**
     * The screen starts in view mode; toggleEditMode and cancelEdit are the only methods that
     * change this.
     */
    private boolean isViewMode = true;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the app settings dialog; on return, onActivityResult
        // checks the permission again and launches the camera if it is now granted.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
