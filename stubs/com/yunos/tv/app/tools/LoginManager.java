/*
 * Plain stand-in of the outside sign-in service. No one is signed in; only a test's own call to
 * signInForTest or signOutForTest changes that.
 */
package com.yunos.tv.app.tools;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private String mAccountId;

    public static LoginManager instance() {
        return sInstance;
    }

    public boolean isLogin() {
        return mAccountId != null;
    }

    /** The signed-in account, or null when signed out. */
    public String getAccountId() {
        return mAccountId;
    }

    /** The signed-in account's token, null when signed out. */
    public String getToken() {
        return mAccountId == null ? null : "token-" + mAccountId;
    }

    /** Answers with the account's tokens, or fails when signed out. */
    public void requestYoukuToken(IYoukuYKTKCallback callback) {
        if (mAccountId == null) {
            callback.onFail(-1);
        } else {
            callback.onSuccessPSToken(getToken(), getToken());
        }
    }

    /** Opens the sign-in page; this stand-in has none, so no one signs in. */
    public void startLogin(android.app.Activity activity, String from) {
    }

    public String getUserName() {
        return mAccountId;
    }

    public String getNickName() {
        return mAccountId;
    }

    /** The signed-in account, or defaultId when signed out. */
    public String getLoginId(String defaultId) {
        return mAccountId == null ? defaultId : mAccountId;
    }

    public void signInForTest(String accountId) {
        mAccountId = accountId;
    }

    public void signOutForTest() {
        mAccountId = null;
    }
}
