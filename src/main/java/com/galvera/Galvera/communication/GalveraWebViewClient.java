package com.galvera.Galvera.communication;

import android.webkit.WebViewClient;

/**
 * The base of the Galvera screens' web view clients.
 */
public class GalveraWebViewClient extends WebViewClient {
}
