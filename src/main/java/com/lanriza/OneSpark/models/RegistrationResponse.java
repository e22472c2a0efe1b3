/*
 * Holds a registration reply in which the email and password arrays carry error messages.
 * hasErrors reports whether either array is present, and getErrors turns the first message of each
 * into text.
 */
package com.lanriza.OneSpark.models;

public class RegistrationResponse extends BaseModel {

    public static final String REG_STATUS_CHECKEDIN = "checked_in";
    public static final String REG_STATUS_VERIFIED = "verified";


    private String registration_status;
    private String token;
    private String code;
    private String[] password;
    private String[] email;
    private boolean ready_to_contribute;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String[] getPassword() {
        return password;
    }

    public void setPassword(String[] password) {
        this.password = password;
    }

    public String[] getEmail() {
        return email;
    }

    public void setEmail(String[] email) {
        this.email = email;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegistration_status() {
        return registration_status;
    }

    public void setRegistration_status(String registration_status) {
        this.registration_status = registration_status;
    }

    public boolean isReady_to_contribute() {
        return ready_to_contribute;
    }

    public void setReady_to_contribute(boolean ready_to_contribute) {
        this.ready_to_contribute = ready_to_contribute;
    }

    public boolean hasErrors(){
        // Presence alone counts: an empty email array still returns true, although getErrors then
        // adds nothing for it.
        if (email != null || password != null) {
            return true;
        }

        return false;
    }

    /**
     * Builds one line per non-null array from its first element, email before password. For
     * example, email ["is taken"] with a null password gives "Email:is taken\n". Each block has
     * its own try, so an empty email array is logged and skipped while the password line is still
     * added.
     */
    public String getErrors(){

        StringBuffer stringBuffer = new StringBuffer();

        try{
            if (email != null) {
                stringBuffer.append("Email:" + email[0] + "\n");
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try{
            if (password != null) {
                stringBuffer.append("Password:" + password[0] + "\n");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

}
