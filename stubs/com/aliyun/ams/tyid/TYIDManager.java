/*
 * Plain stand-in of the outside account service's manager. Its presence tells the play list that
 * the device has an account service, so a stored list of another account is cleared.
 */
package com.aliyun.ams.tyid;

public class TYIDManager {
}
