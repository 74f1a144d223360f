package helpers

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import events.BrowserEvent
import events.PageLoadedEvent
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** Custom tabs sessions, the events posted for each browser, and url checks. */
class BrowserHelper {
  /**
   * Binds to the device browser's custom tabs service and hands its session to callback; with no
   * such browser the session is null. The session's page-finished navigation posts a PageLoadedEvent.
   */
  fun startSession(browserId: String, context: Context, scope: CoroutineScope, launcher: BrowserHelper, callback: (Any?) -> Any?) {
    val browser = CustomTabsClient.getPackageName(context, null)
    val connection = object : CustomTabsServiceConnection() {
      override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        callback.invoke(client.newSession(object : CustomTabsCallback() {
          override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
            if (navigationEvent == NAVIGATION_FINISHED) post(PageLoadedEvent(browserId))
          }
        }))
      }

      override fun onServiceDisconnected(name: ComponentName) {}
    }
    if (browser == null || !CustomTabsClient.bindCustomTabsService(context, browser, connection)) callback.invoke(null)
  }

  companion object {
    private val events = MutableSharedFlow<BrowserEvent>(extraBufferCapacity = 64)

    @JvmStatic fun post(event: BrowserEvent) = events.tryEmit(event)

    /** Delivers the events posted for browserId to listener, in scope, until the job is cancelled. */
    @JvmStatic
    fun listenForEvents(browserId: String, scope: CoroutineScope, listener: (Any?) -> Any?) =
        scope.launch { events.collect { if (it.browserId == browserId) listener(it) } }

    /** Whether the url answers the method with a success status. */
    @JvmStatic
    fun checkUrl(url: String, method: String): Boolean {
      val connection = URL(url).openConnection() as HttpURLConnection
      connection.requestMethod = method
      try {
        return connection.responseCode in 200..299
      } finally {
        connection.disconnect()
      }
    }

    /** Downloads the file the url names into the cache; null when its path names no file. */
    @JvmStatic
    fun fileForUrl(activity: Activity, url: String): File? {
      val file = File(activity.cacheDir, Uri.parse(url).lastPathSegment ?: return null)
      URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
      return file
    }
  }
}
