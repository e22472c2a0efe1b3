/*
 * Middle layer of the photo nesting, holding the CreatorImage whose getUrl gives the address.
 */
package com.lanriza.OneSpark.models;

import java.io.Serializable;

public class OneSparkNestedImage extends BaseModel implements Serializable {
    CreatorImage image;

    public CreatorImage getImage() {
        return image;
    }

    public void setImage(CreatorImage image) {
        this.image = image;
    }
}
