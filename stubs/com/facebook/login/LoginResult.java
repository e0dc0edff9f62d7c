// Stand-in for the Facebook SDK com.facebook.login.LoginResult: a successful login.
package com.facebook.login;

/**
 * This stub carries no access token, unlike the Facebook SDK's result.
 */
public class LoginResult {
}
