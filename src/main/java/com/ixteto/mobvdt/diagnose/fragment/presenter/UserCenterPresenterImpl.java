/*
 * Shows the user tab from the cached sign-in state: start, execute and onResume all go through
 * showUser, which shows either the signed-out entry with the default image, or the name, account
 * and a header image read from external storage. A header-image bus message replaces the image
 * without reading the cache again. Clicks open this app's sign-in, user info or settings screens,
 * and the user line and the user info entry both choose between user info and sign-in by the login
 * state at the time of the click.
 */
package com.ixteto.mobvdt.diagnose.fragment.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;

import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.cache.CacheUtils;

import java.io.File;

/**
 * Shows who is signed in (CacheUtils) with the header image UserInfoActivity saved, and opens the
 * sign-in, user info and settings screens.
 */
public class UserCenterPresenterImpl implements UserCenterContract.UserCenterPresenter {

    /**
     * Sign-in is started by action and limited to this package, while the other two screens are
     * started by class name.
     */
    private static final String USER_SIGN_IN_ACTION = "com.ixteto.mobvdt.diagnose.UserSignInActivity";
    private static final String USER_INFO_ACTIVITY = "com.ixteto.mobvdt.diagnose.UserInfoActivity";
    private static final String SETTINGS_ACTIVITY = "com.ixteto.mobvdt.diagnose.SettingsActivity";

    /**
     * MSG_UPDATE_HEAD_IMG_NAME (the home page maps it to 256): UserInfoActivity's new header
     * image, the Bitmap in obj. The home page maps MsgUpdateAdpter to 256 too, with a position.
     */
    private static final int MSG_UPDATE_HEAD_IMG = 256;

    /**
     * Where UserInfoActivity saves the header image, as <user id>.png.
     */
    private static final String HEADER_IMAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Scan" + File.separator + "data" + File.separator + "Image";

    private UserCenterContract.UserCenterView view;
    /**
     * May be null; each screen launch and the sign-in check then do nothing or report signed out.
     */
    private Activity activity;

    public UserCenterPresenterImpl(UserCenterContract.UserCenterView view, Activity activity) {
        this.activity = activity;
        setView(view);
    }

    @Override
    public void setView(UserCenterContract.UserCenterView view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void start() {
        showUser();
    }

    @Override
    public void execute() {
        showUser();
    }

    /**
     * Back from signing in or out, or from the user info screen.
     */
    @Override
    public void onResume() {
        showUser();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Both the code and a Bitmap obj are required, so a 256 carrying a position Integer is not
        // consumed here.
        if (message != null && message.what == MSG_UPDATE_HEAD_IMG && message.obj instanceof Bitmap) {
            if (view != null) {
                view.setHeaderImage((Bitmap) message.obj);
            }
            // Consumed even without a view, so no other handler takes the image.
            return true;
        }
        return false;
    }

    @Override
    public void onAccountClick() {
        if (isSignedIn()) {
            openUserInfo();
        } else {
            openSignIn();
        }
    }

    @Override
    public void onUserInfoClick() {
        // Same choice as the user line: user info when signed in, sign-in otherwise.
        onAccountClick();
    }

    @Override
    public void onSettingsClick() {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClassName(activity, SETTINGS_ACTIVITY);
            activity.startActivity(intent);
        }
    }

    private void openUserInfo() {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClassName(activity, USER_INFO_ACTIVITY);
            activity.startActivity(intent);
        }
    }

    private void openSignIn() {
        if (activity != null) {
            Intent intent = new Intent(USER_SIGN_IN_ACTION);
            // Restricting the intent to this package keeps the action from resolving to another
            // app's screen.
            intent.setPackage(activity.getPackageName());
            activity.startActivity(intent);
        }
    }

    private boolean isSignedIn() {
        // Only a cached login state of 1 counts as signed in; any other value, or no activity,
        // counts as signed out.
        return activity != null && CacheUtils.getLoginState(activity) == 1;
    }

    private void showUser() {
        if (view == null || activity == null) {
            return;
        }
        if (!isSignedIn()) {
            view.showSignedOut();
            // Signing out clears any header image still shown.
            view.setHeaderImage(null);
            return;
        }
        String account = CacheUtils.getUserName(activity);
        String name = CacheUtils.getNickName(activity);
        // An empty nickname falls back to the account, so the account may be shown twice.
        view.showSignedIn(StringUtils.isEmpty(name) ? account : name, account);
        view.setHeaderImage(loadHeaderImage());
    }

    /**
     * The saved header image of the signed-in user, or null when there is none.
     */
    private Bitmap loadHeaderImage() {
        String userId = CacheUtils.getUserId(activity);
        // Without a user id there is no file name to look up, and the default image is shown.
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        File file = new File(HEADER_IMAGE_DIR, userId + ".png");
        // Example: user id 42 reads 42.png in the Image directory; a missing file, or a file
        // BitmapFactory cannot decode, gives null and the default image.
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
