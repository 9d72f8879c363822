package com.ixteto.imageloader;

import android.content.Context;
import android.net.Uri;

import com.ixteto.baselibrary.utils.netstate.NetworkUtils;

/**
 * How ImageLoader draws images: from a URL (the request's), a Uri or a resource. Implementations
 * may hold back network loads off Wi-Fi, using getNetworkType.
 */
public abstract class ImageLoadStrategy {

    /** getNetworkType: no network. */
    public static final int NETWORK_NONE = 0;
    /** getNetworkType: a mobile network. */
    public static final int NETWORK_MOBILE = 1;
    /** getNetworkType: Wi-Fi. */
    public static final int NETWORK_WIFI = 4;

    public abstract void loadImage(Context context, ImageRequest request);

    public abstract void loadImageUri(Context context, ImageRequest request, Uri uri);

    public abstract void loadImageRes(Context context, ImageRequest request, int resId);

    /** NETWORK_WIFI, NETWORK_MOBILE or NETWORK_NONE, for the active network. */
    public int getNetworkType(Context context) {
        switch (NetworkUtils.getNetworkType(context)) {
            case WIFI:
                return NETWORK_WIFI;
            case CMNET:
            case CMWAP:
                return NETWORK_MOBILE;
            default:
                return NETWORK_NONE;
        }
    }
}
