package com.lanriza.OneSpark.models;

/**
 * A map marker of the festival, cached by OSState.
 */
public class EventMarker extends BaseModel {
}
