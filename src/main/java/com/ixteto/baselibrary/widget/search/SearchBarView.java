package com.ixteto.baselibrary.widget.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixteto.baselibrary.R;
import com.ixteto.baselibrary.widget.search.base.SearchBar;

/**
 * Search field placed at the top of a page, right under the page's toolbar (the first child of
 * the page's root layout). Touching the list of results hides the soft keyboard.
 */
public class SearchBarView extends LinearLayout implements SearchBar {

    private final EditText searchEdit;

    public SearchBarView(LinearLayout rootLayout, ListView resultList) {
        super(rootLayout.getContext());
        Context context = rootLayout.getContext();
        setOrientation(HORIZONTAL);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(context.getResources().getColor(R.color.white_color));

        searchEdit = new EditText(context);
        searchEdit.setId(R.id.et_search_bar);
        searchEdit.setSingleLine(true);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setHint(R.string.stream_search_hint);
        searchEdit.setTextColor(Color.BLACK);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // Index 1: below the toolbar, above the page's own layout.
        int index = Math.min(1, rootLayout.getChildCount());
        rootLayout.addView(this, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        if (resultList != null) {
            resultList.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        searchEdit.addTextChangedListener(watcher);
    }

    @Override
    public void setSearchText(Editable text) {
        String value = text == null ? "" : text.toString();
        // The watcher that calls this may already hold the same text; setting it again would only
        // fire the watcher once more.
        if (!value.equals(searchEdit.getText().toString())) {
            searchEdit.setText(value);
        }
        searchEdit.setSelection(searchEdit.length());
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
