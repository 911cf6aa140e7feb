package app.common.utils.ads;

/**
 * One promoted app from the ad list: its package, display name, image file name (relative to
 * AppUtils.adsImageBaseUrl) and whether it is active.
 */
public class AdItem {
    private String name;
    private String packageName;
    private String image;
    private boolean active;

    public AdItem(String name, String packageName, String image, boolean active) {
        this.name = name;
        this.packageName = packageName;
        this.image = image;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public String getPackage() {
        return packageName;
    }

    public String getImage() {
        return image;
    }

    public boolean isActive() {
        return active;
    }
}
