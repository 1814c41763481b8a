/*
 * The apps a share can go to; DOUYIN is the only one.
 */
package com.sydedex.ads.bean;

public enum SharePlatform {
    DOUYIN
}
