package app.inappbrowser.tabs

import android.net.Uri
import com.outsystems.plugins.inappbrowser.osinappbrowserlib.views.OSIABWebViewActivity
import java.io.File

/** Loads in the activity's WebView: kind 1 the local file, kind 2 the url with the headers. */
class WebViewLoadCoroutine(
    val activity: OSIABWebViewActivity,
    val url: String,
    val source: Any?,
    val completion: Any?,
    val kind: Int
) : suspend (Any?) -> Any? {
  @Suppress("UNCHECKED_CAST")
  override suspend fun invoke(scope: Any?): Any? {
    if (kind == 1) {
      activity.webView.loadUrl(Uri.fromFile(source as File).toString())
    } else {
      activity.webView.loadUrl(url, source as Map<String, String>? ?: emptyMap())
    }
    return Unit
  }
}
