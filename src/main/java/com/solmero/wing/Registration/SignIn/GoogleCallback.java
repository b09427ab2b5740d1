/*
 * Callback through which a User lookup hands back the stored username.
 */
package com.solmero.wing.Registration.SignIn;

public interface GoogleCallback {
    void checkUsername(String username);
}
