/*
 * Routes the events of one tabs session by type. The ready action starts the prepared intent with
 * the uri and reports the result. The destroyed action and BrowserFinishedEvent both notify the
 * finished listener and cancel the held job. PageLoadedEvent fires the page-loaded listener once
 * per browser through dismissPending. Other events and actions are ignored.
 */
package app.inappbrowser.tabs

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import callbacks.ResultCallback
import events.BrowserEvent
import events.BrowserFinishedEvent
import events.CustomTabsEvent
import events.PageLoadedEvent
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/**
 * Routes events for one custom tabs session. When set, resultHolder's element, the listening job,
 * is cancelled once the tabs are destroyed or the browser finishes.
 */
class CustomTabsEventListener(
    val intentWithOptions: CustomTabsIntent,
    val uri: Uri,
    val resultCallback: ResultCallback,
    val browser: CustomTabsBrowser,
    val resultHolder: Ref.ObjectRef<*>
) : Lambda<Any>(1), (Any?) -> Any {
  override fun invoke(event: Any?): Any {
    val browserEvent = event as BrowserEvent
    val finishedListener = browser.onBrowserFinished
    when (browserEvent) {
      is CustomTabsEvent -> {
        when (browserEvent.action) {
          "com.outsystems.plugins.inappbrowser.osinappbrowserlib.EVENT_CUSTOM_TABS_READY" -> {
            try {
              val launchIntent = intentWithOptions.intent
              // This sets the data on the intent held by intentWithOptions itself, so the change
              // stays on that object.
              launchIntent.data = uri
              // The activity is started from the context carried by the event, using the intent's
              // start animation bundle.
              ContextCompat.startActivity(browserEvent.context, launchIntent, intentWithOptions.startAnimationBundle)
              // True is reported only after startActivity returns. Any exception reports false
              // instead.
              resultCallback.invoke(true)
            } catch (e: Exception) {
              resultCallback.invoke(false)
            }
          }
          "com.outsystems.plugins.inappbrowser.osinappbrowserlib.EVENT_CUSTOM_TABS_DESTROYED" -> {
            // The finished listener runs before the job is cancelled.
            finishedListener.invoke()
            (resultHolder.element as Job?)?.cancel(null)
          }
        }
      }
      is PageLoadedEvent -> {
        // Because the flag is cleared here, later page loads do not call the listener again.
        if (browser.dismissPending) {
          browser.onBrowserPageLoaded.invoke()
          browser.dismissPending = false
        }
      }
      is BrowserFinishedEvent -> {
        // Unlike the destroyed action, a finished event first relaunches the controller with the
        // close flag.
        browser.launchCustomTabs(true)
        finishedListener.invoke()
        (resultHolder.element as Job?)?.cancel(null)
      }
    }
    // Returns Unit for every event, whether it was handled or not.
    return Unit
  }
}
