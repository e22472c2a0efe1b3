/*
 * Innermost object in a photo's nesting: a full URL plus three thumbnail objects, all plain fields
 * with no logic.
 */
package com.lanriza.OneSpark.models;

import java.io.Serializable;

public class CreatorImage extends BaseModel implements Serializable{

    private String url;
    /**
     * Each thumbnail is a separate CreatorImageThumb object and stays null unless set.
     */
    private CreatorImageThumb thumb;
    private CreatorImageThumb thumb_300x300;
    private CreatorImageThumb thumb_70x50;



    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public CreatorImageThumb getThumb() {
        return thumb;
    }

    public void setThumb(CreatorImageThumb thumb) {
        this.thumb = thumb;
    }

    public CreatorImageThumb getThumb_300x300() {
        return thumb_300x300;
    }

    public void setThumb_300x300(CreatorImageThumb thumb_300x300) {
        this.thumb_300x300 = thumb_300x300;
    }

    public CreatorImageThumb getThumb_70x50() {
        return thumb_70x50;
    }

    public void setThumb_70x50(CreatorImageThumb thumb_70x50) {
        this.thumb_70x50 = thumb_70x50;
    }
}
