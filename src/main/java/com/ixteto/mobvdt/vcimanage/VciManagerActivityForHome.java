package com.ixteto.mobvdt.vcimanage;

import android.os.Bundle;

/**
 * The VCI manager opened from the home page's VCI panel. It always runs as enter_from_key 1, so
 * back (or the toolbar's back icon) just closes it and the home page is shown again; it never
 * starts a diagnosis session. Being its own class, it has its own message-bus client, apart from
 * the manager opened by the launch screen.
 */
public class VciManagerActivityForHome extends VciManagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("enter_from_key", 1);
        super.onCreate(savedInstanceState);
    }
}
