package org.chromium.support_lib_boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

/** Stand-in for the WebView support library's boundary interface (shipped in androidx.webkit). */
public interface WebViewProviderFactoryBoundaryInterface {
  String[] getSupportedFeatures();

  InvocationHandler createWebView(WebView webView);

  InvocationHandler getStatics();
}
