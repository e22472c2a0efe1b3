/*
 * Outermost wrapper of a project photo; the URL sits two layers down, under OneSparkNestedImage
 * and then CreatorImage.
 */
package com.lanriza.OneSpark.models;

import java.io.Serializable;

public class OneSparkImage extends BaseModel implements Serializable {
    //{"image": {"image": {"url": "https://images.example/photo.jpg"}}}


    OneSparkNestedImage image;

    public OneSparkNestedImage getImage() {
        return image;
    }

    public void setImage(OneSparkNestedImage image) {
        this.image = image;
    }
}
