/*
 * Shows the user tab and passes each tap and lifecycle step to the presenter, which sends the
 * sign-in state and header image back through the view methods. The presenter has to be set before
 * onCreateView for start() to run. Until the views are built, the view methods do nothing, and a
 * tap does nothing while no presenter is set.
 */
package com.ixteto.mobvdt.diagnose.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixteto.baselibrary.BaseFragment;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.fragment.presenter.UserCenterContract;

/**
 * The user tab: the user line (header image, name and account, or the sign-in entry), the user
 * info entry and the settings entry.
 */
public class UserCenterFragment extends BaseFragment implements UserCenterContract.UserCenterView {

    /**
     * Set from outside through setPresenter and may still be null when the view is built; then
     * start() is skipped and the click handlers do nothing.
     */
    private UserCenterContract.UserCenterPresenter presenter;
    private ImageView headerImage;
    private TextView nameText;
    private TextView accountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        headerImage = (ImageView) view.findViewById(R.id.iv_user_header);
        nameText = (TextView) view.findViewById(R.id.tv_user_name);
        accountText = (TextView) view.findViewById(R.id.tv_user_account);
        // The whole header line is one click target, and the presenter decides whether it opens
        // sign-in or the account.
        view.findViewById(R.id.llyt_user_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onAccountClick();
                }
            }
        });
        view.findViewById(R.id.rlyt_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onUserInfoClick();
                }
            }
        });
        view.findViewById(R.id.rlyt_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onSettingsClick();
                }
            }
        });
        // start() runs on each view build, after the text views are found and the handlers wired,
        // so the presenter can call showSignedIn or showSignedOut at once.
        if (presenter != null) {
            presenter.start();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    /**
     * The home page hides and shows its tabs, which does not resume them.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the tab refreshes it; hiding it does nothing here.
        if (!hidden && presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void setPresenter(UserCenterContract.UserCenterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSignedIn(String name, String account) {
        // nameText and accountText are found together in onCreateView, so checking one covers
        // both; before that the call is dropped.
        if (nameText != null) {
            nameText.setText(name);
            accountText.setText(account);
        }
    }

    @Override
    public void showSignedOut() {
        if (nameText != null) {
            nameText.setText(R.string.home_user_sign_in);
            accountText.setText(R.string.account_signed_out_tip);
        }
    }

    @Override
    public void setHeaderImage(Bitmap bitmap) {
        if (headerImage == null) {
            return;
        }
        // A null bitmap puts back the default header picture rather than leaving the previous
        // image shown.
        if (bitmap != null) {
            headerImage.setImageBitmap(bitmap);
        } else {
            headerImage.setImageResource(R.drawable.account_header_default);
        }
    }

    @Override
    public boolean onBackPressed() {
        // False leaves the back key to the host.
        return false;
    }
}
