/*
 * Holds one scheduled event as a set of text fields: name, start and end time, place, address,
 * description and an optional link. Each field has a matching getter and setter, and nothing is
 * computed or checked.
 */
package com.lanriza.OneSpark.models;

/**
 * One entry of the festival's event schedule.
 */
public class Event extends BaseModel {

    /**
     * Field names use underscores, and the accessors repeat that spelling, so renaming a field
     * also renames its getter and setter.
     */
    private String event_name;
    /**
     * Both times are kept as the text received; nothing in this class parses or orders them.
     */
    private String time;
    private String end_time;
    private String location_name;
    private String address;
    private String description;
    /**
     * Link text and URL are separate fields, and neither is required to be set alongside the
     * other.
     */
    private String link_text;
    private String link_url;

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink_text() {
        return link_text;
    }

    public void setLink_text(String link_text) {
        this.link_text = link_text;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
