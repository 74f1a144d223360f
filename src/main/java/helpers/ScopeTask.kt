package helpers

import androidx.datastore.core.Data
import androidx.datastore.core.ReadException
import androidx.datastore.core.UpdateActor
import androidx.datastore.core.UpdateMessage
import flows.ChannelFlow
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.withContext

/** Kind 4 is a data store actor's loop; kind 7 a channel flow's producer. */
class ScopeTask(val target: Any?, val completion: Any?, val kind: Int) : suspend (Any?) -> Any? {
  @Suppress("UNCHECKED_CAST")
  override suspend fun invoke(receiver: Any?): Any? {
    if (kind == 7) {
      // Collects the channel flow's upstream into the producer's channel.
      (target as ChannelFlow).flow.collect { (receiver as SendChannel<Any?>).send(it) }
      return Unit
    }
    // Applies each queued update to the current value until no message is pending.
    val actor = target as UpdateActor
    do {
      val update = actor.messageQueue.receive() as UpdateMessage
      try {
        val state = actor.store.read()
        if (state is ReadException) throw state.readException
        val current = state as Data
        val value = withContext(update.callerContext) { (update.transform as suspend (Any?) -> Any?)(current.value) }
        if (value != current.value) actor.store.inMemoryCache.flow.value = Data(value, current.version + 1)
        update.ack.complete(value)
      } catch (e: Throwable) {
        update.ack.completeExceptionally(e)
      }
    } while (actor.remainingMessages.delegate.decrementAndGet() != 0)
    return Unit
  }
}
