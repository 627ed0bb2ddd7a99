/*
 * Pairs a username and password in public fields that the constructor sets.
 */
package co.calribex.webapp.entity;

public class LoginModel {
    public LoginModel(String username, String password) {
        this.userName = username;
        this.userPwd = password;
    }

    public String userName;
    public String userPwd;
}
