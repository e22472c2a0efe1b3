package com.lanriza.OneSpark.models;

/**
 * The venue that hosts a creator's project.
 */
public class CreatorVenue extends BaseModel {
}
