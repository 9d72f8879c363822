package com.ixteto.mobvdt.diagnose.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.ixteto.mobvdt.R;

public class ShowEmailDialog extends Dialog {

    TextView emailText;
    TextView knowButton;
    String email;
    View.OnClickListener knowListener;
    public ShowEmailDialog(@NonNull Context context) {
        super(context, R.style.baselibrary_search_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_email_dialog);
        emailText = (TextView) findViewById(R.id.which_email);
        knowButton = (TextView) findViewById(R.id.iknow);
        // The email field is read here, when the dialog is first created; setEmail updates the text
        // afterwards.
        emailText.setText(email);
        knowButton.setOnClickListener(knowListener);

    }

    /** The address the code was sent to; shown now if the dialog is built, else when it is. */
    public void setEmail(String email) {
        this.email = email;
        if (emailText != null) {
            emailText.setText(email);
        }
    }

    /** Hears the "I know" button (R.id.iknow); the screens close the dialog there. */
    public void setOnClickListener(View.OnClickListener listener) {
        this.knowListener = listener;
        if (knowButton != null) {
            knowButton.setOnClickListener(listener);
        }
    }


}
