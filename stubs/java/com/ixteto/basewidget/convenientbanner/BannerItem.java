package com.ixteto.basewidget.convenientbanner;

/**
 * Stand-in for the maker's banner widget (com.ixteto.basewidget), which can't be had: one banner,
 * an image in the app's assets.
 */
public class BannerItem {
    private final String imagePath;

    public BannerItem(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The image's path inside the assets, e.g. "banner/banner_1.png".
     */
    public String getImagePath() {
        return imagePath;
    }
}
