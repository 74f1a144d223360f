/*
 * CustomTabsBrowser opens a url in custom tabs by launching BrowserCoroutine case 0 on
 * lifecycleScope. It closes the tabs by starting the controller activity with a close extra after
 * subscribing to events for its browserId. The random browserId is carried in every intent this
 * class starts. dismissPending starts true and is cleared by the event listener after the first
 * page load.
 */
package app.inappbrowser.tabs

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleCoroutineScope
import callbacks.BrowserListener
import callbacks.CloseCallback
import callbacks.ResultCallback
import com.outsystems.plugins.inappbrowser.osinappbrowserlib.views.OSIABCustomTabsControllerActivity
import helpers.BrowserEventHandler
import helpers.BrowserHelper
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import settings.BrowserOptions

class CustomTabsBrowser(
    context: Context,
    lifecycleScope: LifecycleCoroutineScope,
    options: BrowserOptions,
    browserLauncher: BrowserHelper,
    pageLoadedListener: BrowserListener,
    finishedListener: BrowserListener
) : BaseBrowser(context, lifecycleScope, options, browserLauncher, pageLoadedListener, finishedListener) {
  /**
   * This session helper is used by BrowserCoroutine case 0 to start the tabs session.
   */
  val tabsSession = BrowserHelper()
  val browserId = UUID.randomUUID().toString()
  /**
   * CustomTabsEventListener clears this on the first PageLoadedEvent.
   */
  var dismissPending = true

  override fun open(url: String, callback: ResultCallback) {
    // Returns at once. The outcome is reported later through callback.
    lifecycleScope.launch { BrowserCoroutine(url, this@CustomTabsBrowser, callback, 0)(this) }
  }

  override fun close(callback: CloseCallback) {
    // The holder is filled only after listenForEvents returns, so the handler reads the job
    // through the holder.
    val jobHolder = Ref.ObjectRef<Any?>()
    val handler = BrowserEventHandler(1, callback, jobHolder)
    jobHolder.element = BrowserHelper.listenForEvents(browserId, lifecycleScope, handler)
    // The event listener is registered before the close intent is started.
    launchCustomTabs(true)
  }

  fun launchCustomTabs(close: Boolean) {
    val intent =
        Intent(context, OSIABCustomTabsControllerActivity::class.java).apply {
          // NEW_TASK is required when starting an activity from a non-activity context. SINGLE_TOP
          // with CLEAR_TOP reuses an existing controller instance instead of stacking a new one.
          addFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK or
                  Intent.FLAG_ACTIVITY_SINGLE_TOP or
                  Intent.FLAG_ACTIVITY_CLEAR_TOP)
          putExtra("com.outsystems.plugins.inappbrowser.osinappbrowserlib.EXTRA_BROWSER_ID", browserId)
          if (close) {
            // Closing happens without a transition animation.
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            putExtra("com.outsystems.plugins.inappbrowser.osinappbrowserlib.ACTION_CLOSE_CUSTOM_TABS", true)
          }
        }
    context.startActivity(intent)
  }
}
