/*
 * The SDK flavours; BaseArticleSdk passes one to putResourceIds.
 */
package com.ss.union.sdk;

public enum SdkType {
    NEWS,
    ESSAY
}
