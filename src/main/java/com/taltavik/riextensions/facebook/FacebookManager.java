/*
 * Connects Facebook SDK login to the extension lifecycle. initialize starts the SDK with the host
 * activity and registers the singleton with ExtensionManager so activity results reach it. It also
 * hooks a CallbackManager to LoginManager. onActivityResult hands each result to that
 * CallbackManager, and its login callback reports success, cancel or error to the static listener,
 * always with id 0. initialize must run before any login flow starts and before an activity result
 * arrives.
 */
package com.taltavik.riextensions.facebook;

import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taltavik.riextensions.ExtensionListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Logger;

public class FacebookManager implements ExtensionListener {
    private static FacebookManager instance;
    public static String publicProfilePermission = "public_profile";
    public static String userLikesPermission = "user_likes";
    public static String userPostsPermission = "user_posts";
    public static String publishActionsPermission = "publish_actions";

    /**
     * These arrays are built from the permission fields when the class loads, so assigning those
     * public fields later does not change them.
     */
    public static final String[] readPermissions = new String[]{publicProfilePermission, userLikesPermission, userPostsPermission};
    public static final String[] publishPermissions = new String[]{publishActionsPermission};

    static CallbackManager callbackManager;
    private static FacebookListener listener;

    public static FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }


    public static void setListener(FacebookListener mListener) {
        listener = mListener;
    }

    /**
     * ExtensionManager.activity must already be set, because the SDK is initialized with it and it
     * is cast to Context.
     */
    public static void initialize() {
        FacebookSdk.sdkInitialize((Context) ExtensionManager.activity);
        ExtensionManager.listeners.add(getInstance());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                log("login success " + loginResult.toString());
                // With no listener set, login outcomes are only logged.
                if (listener != null)
                    listener.onLoginSuccess(0);
            }

            @Override
            public void onCancel() {
                log("login cancel ");
                if (listener != null)
                    listener.onLoginCancel(0);
            }

            @Override
            public void onError(FacebookException e) {
                log("login error " + e);
                if (listener != null)
                    listener.onLoginError(0, e.toString());
            }
        });
    }

    @Override
    public void onPause2(Object data) {

    }

    @Override
    public void onResume2(Object data) {

    }

    @Override
    public void onBackKey2(Object data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
        if (callbackManager == null) {
            log("Callbackmanager is null!!!");
        }
        // Every activity result is passed on here, with no filtering by request code.
        callbackManager.onActivityResult(requestCode, resultCode, (Intent) data);
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onExit2(Object data) {

    }

    public static void log(String msg) {
        Logger.log("FacebookManager > " + msg);
    }

}
