package helpers

import events.BrowserFinishedEvent
import events.CustomTabsEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/**
 * A close listener: reports true to callback, and stops listening, once the custom tabs controller
 * is destroyed (kind 1) or the web view finishes (any other kind).
 */
class BrowserEventHandler(val kind: Int, val callback: (Any?) -> Any?, val jobHolder: Ref.ObjectRef<Any?>) : (Any?) -> Any? {
  override fun invoke(event: Any?): Any? {
    val closed =
        if (kind == 1) event is CustomTabsEvent && event.action == "com.outsystems.plugins.inappbrowser.osinappbrowserlib.EVENT_CUSTOM_TABS_DESTROYED"
        else event is BrowserFinishedEvent
    if (closed) {
      callback.invoke(true)
      (jobHolder.element as Job).cancel(null)
    }
    return Unit
  }
}
