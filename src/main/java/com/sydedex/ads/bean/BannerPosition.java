/*
 * The edge of the screen a banner is shown at.
 */
package com.sydedex.ads.bean;

public enum BannerPosition {
    TOP, BOTTOM
}
