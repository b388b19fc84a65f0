/*
 * Plain stand-in of the outside account SDK: it hands out the account service's manager, which is
 * always present here.
 */
package com.yunos.accountsdk.manager;

import com.aliyun.ams.tyid.TYIDManager;

public class AccountSdkManager {

    private static final AccountSdkManager sInstance = new AccountSdkManager();
    private final TYIDManager mTyidManager = new TYIDManager();

    public static AccountSdkManager getInstance() {
        return sInstance;
    }

    public TYIDManager getTyidManager() {
        return mTyidManager;
    }
}
