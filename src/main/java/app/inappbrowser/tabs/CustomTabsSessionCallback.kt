package app.inappbrowser.tabs

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsSession
import callbacks.ResultCallback
import helpers.BrowserHelper
import kotlin.jvm.internal.Ref

/**
 * Kind 0: given the custom tabs session (null without a custom tabs browser), builds the tab's
 * intent, listens for this browser's events and starts the controller.
 */
class CustomTabsSessionCallback(
    val callback: ResultCallback,
    val browser: CustomTabsBrowser,
    val uri: Uri,
    val kind: Int
) : (Any?) -> Any? {
  override fun invoke(session: Any?): Any {
    val tabs = CustomTabsIntent.Builder(session as CustomTabsSession?).setShowTitle(browser.options.showTitle).build()
    val jobHolder = Ref.ObjectRef<Any?>()
    val listener = CustomTabsEventListener(tabs, uri, callback, browser, jobHolder)
    jobHolder.element = BrowserHelper.listenForEvents(browser.browserId, browser.lifecycleScope, listener)
    browser.launchCustomTabs(false)
    return Unit
  }
}
