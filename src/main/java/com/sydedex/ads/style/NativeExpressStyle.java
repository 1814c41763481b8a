package com.sydedex.ads.style;

/**
 * The style a game asks for when it loads a native express ad; the ad platforms keep it with the
 * ad's size and pass it on when they reload.
 */
public class NativeExpressStyle {
}
