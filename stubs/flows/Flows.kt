// Stand-ins for the kotlinx.coroutines flow and channel internals that the app's code calls and
// that the served library keeps internal: kotlinx.coroutines does the work.
package flows

import helpers.CollectPredicate
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** A channel flow: its upstream flow, produced in context into a channel of capacity and overflow. */
class ChannelFlow(val flow: Flow<Any?>, val context: CoroutineContext, val capacity: Int, val onBufferOverflow: BufferOverflow)

/** A collector that throws e. */
class ThrowingCollector(val cause: Throwable) : FlowCollector<Any?> {
  override suspend fun emit(value: Any?) = throw cause
}

/** Passes values on while predicate holds, else aborts with an AbortFlowException that it owns. */
class CollectWhileCollector(val predicate: CollectPredicate, val collector: FlowCollector<Any?>) : FlowCollector<Any?> {
  override suspend fun emit(value: Any?) =
      if (predicate.test(value)) collector.emit(value) else throw AbortFlowException(this)
}

class AbortFlowException(val owner: Any) : java.util.concurrent.CancellationException("Flow was aborted, no more elements needed")

/** A producer coroutine over channel; start runs block in context, closing the channel when block ends. */
class ProducerCoroutine(val context: CoroutineContext, channel: Channel<Any?>) : Channel<Any?> by channel {
  fun start(start: CoroutineStart, receiver: Any?, block: suspend (Any?) -> Any?) {
    CoroutineScope(context).launch(start = start) {
      try {
        block(receiver)
        close()
      } catch (e: Throwable) {
        close(e)
        throw e
      }
    }
  }
}

/** Keeps each value in ref and sends it on to channel. */
class RefSendCollector(val kind: Int, val ref: Ref.ObjectRef<*>, val channel: SendChannel<Any?>) : FlowCollector<Any?> {
  @Suppress("UNCHECKED_CAST")
  override suspend fun emit(value: Any?) {
    (ref as Ref.ObjectRef<Any?>).element = value
    channel.send(value)
  }
}
