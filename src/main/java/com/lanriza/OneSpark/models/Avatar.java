package com.lanriza.OneSpark.models;

/**
 * A creator's avatar as the portal nests it: {"avatar": {"url": "..."}}. Each level is an
 * Avatar, so the URL sits at getAvatar().getUrl() and a missing level is null.
 */
public class Avatar extends BaseModel {

    private Avatar avatar;
    private String url;

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
