package helpers

import flows.ChannelFlow
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.withContext
import u0.UpdateActor
import u0.p0_2
import u0.q0_2

/** Kind 4 is a data store actor's loop; kind 7 a channel flow's producer. */
class ScopeTask(val target: Any?, val x: Any?, val kind: Int) : suspend (Any?) -> Any? {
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
      val update = actor.d.receive() as p0_2
      try {
        val state = actor.a.read()
        if (state is q0_2) throw state.b
        val current = state as u0.c_2
        val value = withContext(update.d) { (update.a as suspend (Any?) -> Any?)(current.b) }
        if (value != current.b) actor.a.h.c.value = u0.c_2(value, current.version + 1)
        update.b.complete(value)
      } catch (e: Throwable) {
        update.b.completeExceptionally(e)
      }
    } while (actor.e.c.decrementAndGet() != 0)
    return Unit
  }
}
