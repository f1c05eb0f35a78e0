/*
 * Holds a username and password pair, created through getBasic or filled in through the setters.
 */
package com.sap.xscript.data;

public class LoginCredentials {
    static public LoginCredentials getBasic(String username, String password) {
        // create takes the password first, so the arguments are passed in that order.
        return create(password, username);
    }
    public String getPassword() {
        return password_;
    }
    public String getUsername() {
        return username_;
    }
    public void setPassword(String value) {
        password_ = value;
    }
    public void setUsername(String value) {
        username_ = value;
    }
    /*----------------------------------------------------------------------------*/
    /*-- Static property, method & type declarations -----------------------------*/
    /*----------------------------------------------------------------------------*/
    static private LoginCredentials create(String password, String username) {
        LoginCredentials result = new LoginCredentials();
        result.setPassword(password);
        result.setUsername(username);
        return result;
    }
    /*----------------------------------------------------------------------------*/
    /*-- Private members ---------------------------------------------------------*/
    /*----------------------------------------------------------------------------*/
    private String username_ = "";
    private String password_ = "";
}
