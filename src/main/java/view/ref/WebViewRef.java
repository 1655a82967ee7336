/*
 * Holds a WebView weakly, so this reference does not keep it alive.
 */
package view.ref;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class WebViewRef extends WeakReference<WebView> {
  public WebViewRef(WebView webView) {
    super(webView);
  }
}
