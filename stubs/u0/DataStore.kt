// Stand-ins for the bundled androidx.datastore core under its shrunk names: an in-memory store of
// one value, its states and the steps of its data flow; kotlinx.coroutines does the work.
package u0

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

/** A data store holding one value: c its scope, h its in-memory cache, l its update actor. */
class e0(val c: CoroutineScope, val initial: Any?) {
  val h = InMemoryCache()
  val l = UpdateActor(this, c)

  /** The current state, reading the initial value the first time. */
  fun read(): w0_2 {
    if (h.u() is x0_2) h.c.value = c_2(initial, 0)
    return h.u()
  }
}

/** c: the state flow; u(): the current state. */
class InMemoryCache {
  val c = MutableStateFlow<Any?>(x0_2())

  fun u() = c.value as w0_2
}

/** b: its scope, d: its message channel, e: the pending-message count. */
class UpdateActor(val a: e0, val b: CoroutineScope) {
  val d = Channel<Any?>(Channel.UNLIMITED)
  val e = q1.h_2()
}

abstract class w0_2

/** Data: b the value. */
class c_2(val b: Any?, val version: Int) : w0_2()

/** Not yet read. */
class x0_2 : w0_2()

/** Read failed: b the cause. */
class q0_2(val b: Throwable) : w0_2()

/** Closed. */
class o0_2 : w0_2()

/** Reads the state: kind 2 for the first value, kind 0 when the updates are subscribed to. */
class m_2(val store: e0, val x: Any?, val kind: Int) : suspend (Any?) -> Any? {
  override suspend fun invoke(receiver: Any?): Any? = store.read()
}

/** Holds until the store is closed. */
class n_2(val kind: Int, val x: Any?) : suspend (Any?) -> Boolean {
  override suspend fun invoke(value: Any?) = value !is o0_2
}

/** Runs when a collection of the data ends; the in-memory store has nothing to release. */
class o_2(val store: e0, val x: Any?) : suspend (FlowCollector<Any?>, Throwable?) -> Unit {
  override suspend fun invoke(collector: FlowCollector<Any?>, cause: Throwable?) = Unit
}

/** Maps states to values, rethrowing a failed read. */
class r_2(val kind: Int, val a: Flow<Any?>) : Flow<Any?> {
  override suspend fun collect(collector: FlowCollector<Any?>) = a.collect {
    when (it) {
      is q0_2 -> throw it.b
      is c_2 -> collector.emit(it.b)
      else -> throw IllegalStateException("Unexpected state $it")
    }
  }
}

/** An update: transform a, its ack b, the state c it was made against, the caller's context d. */
class p0_2(val a: Function2<*, *, *>, val b: CompletableDeferred<Any?>, val c: Any?, val d: CoroutineContext)
