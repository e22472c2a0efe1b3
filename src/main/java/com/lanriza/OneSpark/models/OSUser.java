/*
 * Carries the signed-in user's token, email address and password, with a plain getter and setter
 * for each.
 */
package com.lanriza.OneSpark.models;

/**
 * The signed-in user, stored as JSON in the preferences.
 */
public class OSUser extends BaseModel {

    /**
     * AppTest.signIn fills in only the token and email, and leaves the password null.
     */
    private String token;
    private String email_address;
    private String password;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail_address() {
        return email_address;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
