package com.syrolia.portadadeportivapro;

/**
 * One row of the Information list: a name and the drawable shown beside it.
 */
public class Item_info {

    private final String name;
    /**
     * A drawable resource id, which MainActivityTest reads back as the list row's item id.
     */
    private final int drawableId;

    public Item_info(String name, int drawableId) {
        this.name = name;
        this.drawableId = drawableId;
    }

    public String getName() {
        return name;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
