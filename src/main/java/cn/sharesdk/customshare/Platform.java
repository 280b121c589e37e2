/*
 * Immutable holder for one share target. All four values are fixed by the constructor and can only
 * be read back through the getters, never changed afterwards.
 */
package cn.sharesdk.customshare;

/**
 * One share target in a share grid: the view id the click handlers switch on, the label shown
 * under the icon, the platform name and the icon drawable.
 */
public class Platform {
    private int id;
    private String tag;
    private String name;
    private int image;

    public Platform(int id, String tag, String name, int image) {
        this.id = id;
        this.tag = tag;
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
