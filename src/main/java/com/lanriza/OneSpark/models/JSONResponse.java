package com.lanriza.OneSpark.models;

/**
 * The portal's answer to verify, check-in and vote calls: a message in plain text.
 */
public class JSONResponse extends BaseModel {

    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
