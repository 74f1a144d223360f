// Stand-ins for the bundled kotlinx.coroutines channels under their shrunk names: kotlinx.coroutines
// does the work; only the members the app's code calls.
package w3

import c3.CoroutineCtx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch

/** A channel; k(element) offers it without suspending: Unit when sent, h_2 when closed, i_2 when full. */
class c_2(val channel: Channel<Any?>) {
  fun k(element: Any?): Any {
    val result = channel.trySend(element)
    return if (result.isSuccess) Unit else if (result.isClosed) h_2(result.exceptionOrNull()) else i_2
  }
}

/** A closed channel's answer; a is the cause. */
class h_2(@JvmField val a: Throwable?)

/** A full channel's answer. */
object i_2

typealias m_2 = ClosedSendChannelException

object j {
  /** Makes a channel. */
  fun a(capacity: Int, overflow: BufferOverflow, mask: Int) = c_2(Channel(capacity, overflow))
}

/** A producer's send side. */
open class r_2(val a: c_2) {
  suspend fun send(element: Any?) = a.channel.send(element)
}

/** A producer coroutine; X starts block, closing the channel when block ends. */
class q_2(val context: CoroutineCtx, channel: c_2) : r_2(channel) {
  fun X(start: CoroutineStart, receiver: Any?, block: suspend (Any?) -> Any?) {
    CoroutineScope(context.context).launch(start = start) {
      try {
        block(receiver)
        a.channel.close()
      } catch (e: Throwable) {
        a.channel.close(e)
        throw e
      }
    }
  }
}
