/*
 * The possible states of an SDK initialisation and its outcome.
 */
package com.sydedex.ads.bean;

public enum InitSdkStatus {
    UNINIT, INITIALIZING, SUCCESS, FAILURE
}
