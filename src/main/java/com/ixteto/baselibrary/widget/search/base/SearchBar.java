package com.ixteto.baselibrary.widget.search.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A search field a page filters its list with.
 */
public interface SearchBar {

    /** Tells the watcher of every change of the search text. */
    void addTextChangedListener(TextWatcher watcher);

    /** Replaces the search text and puts the cursor at its end. */
    void setSearchText(Editable text);

    /** Shows or hides the search field (View.VISIBLE, INVISIBLE or GONE). */
    void setVisibility(int visibility);
}
