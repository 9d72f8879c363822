package com.ixteto.mobvdt.diagnose.fragment.presenter;

import android.graphics.Bitmap;
import android.os.Message;

import com.ixteto.baselibrary.Executable;

/**
 * The user tab of the home page: the signed-in user (or the way to sign in), the user info and
 * settings entries, and the user's header image.
 */
public interface UserCenterContract {

    interface UserCenterView {
        void setPresenter(UserCenterPresenter presenter);

        /**
         * Signed in: the name to show (nickname, else the account) and the account.
         */
        void showSignedIn(String name, String account);

        /**
         * Signed out: the sign-in entry.
         */
        void showSignedOut();

        /**
         * The user's header image; null shows the default one.
         */
        void setHeaderImage(Bitmap bitmap);
    }

    interface UserCenterPresenter extends Executable {
        void setView(UserCenterView view);

        /**
         * Called when the view is built.
         */
        void start();

        /**
         * The tab is shown again (back from another screen, or switched to).
         */
        void onResume();

        /**
         * Bus messages of the home page while this tab is shown; true when consumed.
         */
        boolean handleMessage(Message message);

        /**
         * The user line: signed in, the user's info; signed out, signing in.
         */
        void onAccountClick();

        /**
         * The user info entry; signing in first when signed out.
         */
        void onUserInfoClick();

        void onSettingsClick();
    }
}
