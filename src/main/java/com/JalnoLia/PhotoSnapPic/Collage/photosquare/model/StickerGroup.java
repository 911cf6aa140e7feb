package com.JalnoLia.PhotoSnapPic.Collage.photosquare.model;

/**
 * One group of stickers or patterns: a name (the asset prefix of its stickers, empty for pattern
 * groups), the drawable shown as the group's icon and the drawables of its items.
 */
public class StickerGroup {
    private String name;
    private int icon;
    private int[] items;

    public StickerGroup(String name, int icon, int[] items) {
        this.name = name;
        this.icon = icon;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int[] getItems() {
        return items;
    }
}
