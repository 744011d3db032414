/*
 * Serializable data holder for a selectable tag: a numeric id and title, three drawable resource
 * ids for its background and its left and right icons, and a checked flag, each read and written
 * through plain getters and setters.
 */
package com.valdenia.family.view.tagview;

import java.io.Serializable;

public class Tag implements Serializable {
    /**
     * A fixed stream identifier; changing it makes previously serialized Tag instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 2684657309332033242L;

    private int               backgroundResId;
    private int               id;
    private int               leftDrawableResId;
    private int               rightDrawableResId;
    private String            title;
    private boolean           isChecked;

    /**
     * Every int starts at 0, the title is null and the tag is unchecked until the setters run.
     */
    public Tag() {
    }

    /**
     * The resource ids stay 0 and the tag starts unchecked.
     */
    public Tag(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public int getId() {
        return id;
    }

    public int getLeftDrawableResId() {
        return leftDrawableResId;
    }

    public int getRightDrawableResId() {
        return rightDrawableResId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeftDrawableResId(int leftDrawableResId) {
        this.leftDrawableResId = leftDrawableResId;
    }

    public void setRightDrawableResId(int rightDrawableResId) {
        this.rightDrawableResId = rightDrawableResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
