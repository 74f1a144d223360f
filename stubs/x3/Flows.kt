// Stand-ins for the bundled kotlinx.coroutines flows under their shrunk names: kotlinx.coroutines
// does the work; only the members the app's code calls.
package x3

import app.inappbrowser.tabs.BrowserCoroutine
import helpers.CollectPredicate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableStateFlow

/** A collector; c(value) emits. */
fun interface f_2 {
  suspend fun c(value: Any?)
}

/** A flow; b(collector) collects it. */
fun interface c_2 {
  suspend fun b(collector: f_2)
}

typealias e_2 = c_2

/** A channel flow: a its upstream, b its context, c its capacity, d its overflow. */
class d_2(val a: c_2, val b: CoroutineContext, val c: Int, val d: BufferOverflow)

/** A state flow. */
class i0_2(initial: Any?) : c_2 {
  val state = MutableStateFlow(initial)

  override suspend fun b(collector: f_2) = state.collect { collector.c(it) }
}

/** A collector that throws b. */
class k0_2(val b: Throwable) : f_2 {
  override suspend fun c(value: Any?) = throw b
}

/**
 * An operator flow. Kind 0 runs the step first, then collects flow second; kind 1 drops values
 * while predicate second holds; any other kind takes values while it holds.
 */
class l_2(val kind: Int, val first: Any, val second: Any) : c_2 {
  override suspend fun b(collector: f_2) {
    when (kind) {
      0 -> {
        (first as suspend (Any?) -> Any?)(collector)
        (second as c_2).b(collector)
      }
      1 -> {
        var dropping = true
        (first as c_2).b {
          if (!dropping || !(second as CollectPredicate).test(it)) {
            dropping = false
            collector.c(it)
          }
        }
      }
      else -> BrowserCoroutine(first, second, 5).invoke(collector)
    }
  }
}

/** Runs action with the cause, null when none, once flow completes. */
class j(val flow: c_2, val action: suspend (Any?) -> Any?) : c_2 {
  override suspend fun b(collector: f_2) {
    try {
      flow.b(collector)
    } catch (e: Throwable) {
      action(e)
      throw e
    }
    action(null)
  }
}

/** Passes values on while predicate a holds, else aborts with a y3.a_2 that this collector owns. */
class r_2(val a: CollectPredicate, val b: f_2) : f_2 {
  override suspend fun c(value: Any?) = if (a.test(value)) b.c(value) else throw y3.a_2(this)
}

object f0_2 {
  /** Emits everything the channel receives; consume cancels the channel afterwards. */
  suspend fun d(collector: f_2, channel: w3.r_2, consume: Boolean) {
    try {
      for (element in channel.a.channel) collector.c(element)
    } finally {
      if (consume) channel.a.channel.cancel()
    }
  }
}
