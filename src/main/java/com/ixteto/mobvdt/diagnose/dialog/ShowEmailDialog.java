package com.ixteto.mobvdt.diagnose.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.ixteto.mobvdt.R;

public class ShowEmailDialog extends Dialog {

    TextView emailText;
    TextView knowButton;
    String email;
    public ShowEmailDialog(@NonNull Context context) {
        super(context, R.style.baselibrary_search_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_email_dialog);
        emailText = (TextView) findViewById(R.id.which_email);
        knowButton = (TextView) findViewById(R.id.iknow);
        // The email field is read only here, when the dialog is first created. Changing the field
        // afterwards does not update the text.
        emailText.setText(email);

    }


}
