// Stand-ins for the bundled androidx.datastore core, which keeps these classes internal: an
// in-memory store of one value, its states and the steps of its data flow; kotlinx.coroutines
// does the work.
package androidx.datastore.core

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

/** A data store holding one value, with its in-memory cache and its update actor. */
class SingleProcessDataStore(val scope: CoroutineScope, val initial: Any?) {
  val inMemoryCache = InMemoryCache()
  val writeActor = UpdateActor(this, scope)

  /** The current state, reading the initial value the first time. */
  fun read(): State {
    if (inMemoryCache.currentState() is UnInitialized) inMemoryCache.flow.value = Data(initial, 0)
    return inMemoryCache.currentState()
  }
}

class InMemoryCache {
  val flow = MutableStateFlow<Any?>(UnInitialized())

  fun currentState() = flow.value as State
}

class UpdateActor(val store: SingleProcessDataStore, val scope: CoroutineScope) {
  val messageQueue = Channel<Any?>(Channel.UNLIMITED)
  val remainingMessages = AtomicInt()
}

class AtomicInt {
  val delegate = AtomicInteger()
}

abstract class State

class Data(val value: Any?, val version: Int) : State()

/** Not yet read. */
class UnInitialized : State()

class ReadException(val readException: Throwable) : State()

/** Closed. */
class Final : State()

/** Reads the state: kind 2 for the first value, kind 0 when the updates are subscribed to. */
class ReadState(val store: SingleProcessDataStore, val completion: Any?, val kind: Int) : suspend (Any?) -> Any? {
  override suspend fun invoke(receiver: Any?): Any? = store.read()
}

/** Holds until the store is closed. */
class NotFinal(val kind: Int, val completion: Any?) : suspend (Any?) -> Boolean {
  override suspend fun invoke(value: Any?) = value !is Final
}

/** Holds for data not newer than state, the first one emitted. */
class NotNewer(val state: Any?, val completion: Any?, val kind: Int) : suspend (Any?) -> Boolean {
  override suspend fun invoke(value: Any?) = value is Data && value.version <= (state as Data).version
}

/** Runs when a collection of the data ends; the in-memory store has nothing to release. */
class CompletionStep(val store: SingleProcessDataStore, val completion: Any?) : suspend (FlowCollector<Any?>, Throwable?) -> Unit {
  override suspend fun invoke(collector: FlowCollector<Any?>, cause: Throwable?) = Unit
}

/** Maps states to values, rethrowing a failed read. */
class DataValues(val kind: Int, val states: Flow<Any?>) : Flow<Any?> {
  override suspend fun collect(collector: FlowCollector<Any?>) = states.collect {
    when (it) {
      is ReadException -> throw it.readException
      is Data -> collector.emit(it.value)
      else -> throw IllegalStateException("Unexpected state $it")
    }
  }
}

/** An update: its transform, its ack, the state it was made against and the caller's context. */
class UpdateMessage(val transform: Function2<*, *, *>, val ack: CompletableDeferred<Any?>, val lastState: Any?, val callerContext: CoroutineContext)
