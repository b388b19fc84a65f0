/*
 * Plain stand-in of the outside sign-in service's token callback.
 */
package com.yunos.tv.app.tools;

public interface IYoukuYKTKCallback {

    void onSuccessPSToken(String pToken, String sToken);

    void onFail(int errorCode);
}
