package app.inappbrowser.tabs

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import callbacks.BrowserListener
import callbacks.CloseCallback
import callbacks.ResultCallback
import helpers.BrowserHelper
import settings.BrowserOptions

/** A browser the plugin opens with a url and a result callback, and closes. */
interface TabsBinder {
  fun open(url: String, callback: ResultCallback)

  /** Closes the browser and reports true to callback once it is gone. */
  fun close(callback: CloseCallback)
}

/** The browsers' base: what each browser is opened with. */
abstract class BaseBrowser(
    val context: Context,
    val lifecycleScope: LifecycleCoroutineScope,
    val options: BrowserOptions,
    val launcher: BrowserHelper,
    val onBrowserPageLoaded: BrowserListener,
    val onBrowserFinished: BrowserListener
) : TabsBinder
