package com.lanriza.OneSpark.models;

/**
 * A thumbnail variant of a CreatorImage.
 */
public class CreatorImageThumb extends BaseModel {
}
