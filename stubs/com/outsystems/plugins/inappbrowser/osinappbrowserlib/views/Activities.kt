// Stand-ins for the in-app browser library's activities (its served package is not to be had
// here): the custom tabs controller and the web view, posting their events for their browser id.
package com.outsystems.plugins.inappbrowser.osinappbrowserlib.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.coroutineScope
import app.inappbrowser.tabs.BrowserCoroutine
import events.BrowserFinishedEvent
import events.CustomTabsEvent
import events.PageLoadedEvent
import helpers.BrowserHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val LIB = "com.outsystems.plugins.inappbrowser.osinappbrowserlib."

/** Sits under the custom tab: ready when created, finished when the user comes back from the tab. */
class OSIABCustomTabsControllerActivity : Activity() {
  private val browserId get() = intent.getStringExtra(LIB + "EXTRA_BROWSER_ID")!!
  private var resumedBefore = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (!closeFor(intent)) BrowserHelper.post(CustomTabsEvent(browserId, LIB + "EVENT_CUSTOM_TABS_READY", this))
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    closeFor(intent)
  }

  override fun onResume() {
    super.onResume()
    if (resumedBefore && !isFinishing) BrowserHelper.post(BrowserFinishedEvent(browserId))
    resumedBefore = true
  }

  override fun onDestroy() {
    BrowserHelper.post(CustomTabsEvent(browserId, LIB + "EVENT_CUSTOM_TABS_DESTROYED", this))
    super.onDestroy()
  }

  private fun closeFor(intent: Intent) = intent.getBooleanExtra(LIB + "ACTION_CLOSE_CUSTOM_TABS", false).also { if (it) finish() }
}

/** Shows the url in a WebView, loaded off the main thread as BrowserCoroutine case 3 does. */
class OSIABWebViewActivity : activity.ComponentActivity() {
  lateinit var webView: WebView
  private val browserId get() = intent.getStringExtra("browserId")!!

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    webView = WebView(this)
    webView.webViewClient = object : WebViewClient() {
      override fun onPageFinished(view: WebView, url: String) {
        BrowserHelper.post(PageLoadedEvent(browserId))
      }
    }
    setContentView(webView)
    if (closeFor(intent)) return
    val load = BrowserCoroutine(intent.getStringExtra("url"), this, intent.getSerializableExtra("headers"), 3)
    lifecycle.coroutineScope.launch(Dispatchers.IO) { load(this) }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    closeFor(intent)
  }

  override fun onDestroy() {
    BrowserHelper.post(BrowserFinishedEvent(browserId))
    super.onDestroy()
  }

  private fun closeFor(intent: Intent) = intent.getBooleanExtra("close", false).also { if (it) finish() }
}
