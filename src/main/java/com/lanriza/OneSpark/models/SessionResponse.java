/*
 * Response model holding one private token string, with no accessors here.
 */
package com.lanriza.OneSpark.models;

public class SessionResponse extends BaseModel {

    private String token;
}
