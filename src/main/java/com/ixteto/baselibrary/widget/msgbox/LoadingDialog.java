/*
 * Dialog that shows an animated LoadingDrawable and an optional line of text.
 */
package com.ixteto.baselibrary.widget.msgbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixteto.baselibrary.R;
import com.ixteto.baselibrary.widget.view.LoadingDrawable;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
    /**
     * Message and visibility are applied only in onCreate, which runs on the first show or
     * create(), so set them before that. Later calls do not change an already built view.
     */
    String message;
    int remindVisibility = View.GONE;
    TextView remindText;
    LoadingDrawable loadingDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_progressdailog);
        remindText = (TextView) findViewById(R.id.progress_remind);
        remindText.setVisibility(remindVisibility);
        remindText.setText(message);

        final ImageView imageView = (ImageView)findViewById(R.id.waiting_register);

        // Created here, so the drawable is null until the dialog has been created.
        loadingDrawable = new LoadingDrawable(getContext(), imageView);
        loadingDrawable.setColors(new int[]{getContext().getResources().getColor(R.color.datastream_status_bar_color)});
        loadingDrawable.setAlpha(255);
        loadingDrawable.updateSizes(0);
        imageView.setImageDrawable(loadingDrawable);



    }
    public void setRemindVisibility(int visibility) {
        this.remindVisibility = visibility;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void show() {
        // super.show() goes first because on the first show it triggers onCreate, which builds
        // loadingDrawable. Calling stop then start restarts the animation on each show.
        super.show();
        loadingDrawable.stop();
        loadingDrawable.start();
    }
}
