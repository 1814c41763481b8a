/*
 * The kind of file a share carries: a video or a picture.
 */
package com.sydedex.ads.bean;

public enum ShareType {
    VIDEO, PICTURE
}
