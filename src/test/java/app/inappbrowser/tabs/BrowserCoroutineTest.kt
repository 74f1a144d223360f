package app.inappbrowser.tabs

import flows.AbortFlowException
import flows.ChannelFlow
import helpers.CollectPredicate
import java.io.IOException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import u0.e0

class BrowserCoroutineTest {
  private val seen = mutableListOf<Any?>()
  private val collector = FlowCollector<Any?> { seen.add(it) }
  private val oneToFive = flow<Any?> { for (i in 1..5) emit(i) }

  @Test
  fun dataStoreEmitsCurrentAndLaterValuesUntilClosed() = runBlocking {
    val store = e0(this, "a")
    val collecting = launch(start = CoroutineStart.UNDISPATCHED) { BrowserCoroutine(store).invoke(collector) }
    val append: suspend (Any?) -> Any? = { "$it!" }
    assertEquals("a!", BrowserCoroutine(store, append as Function2<*, *, *>).invoke(this))
    yield()
    store.h.c.value = u0.o0_2()
    collecting.join()
    assertEquals(listOf("a", "a!"), seen)

    val failed = e0(this, "b")
    failed.h.c.value = u0.q0_2(IOException("disk"))
    assertThrows(IOException::class.java) { runBlocking { BrowserCoroutine(failed).invoke(collector) } }
    Unit
  }

  @Test
  fun collectWhileStopsAtThePredicateAndPassesOtherAborts() = runBlocking {
    BrowserCoroutine(oneToFive, CollectPredicate { (it as Int) < 3 }, 5).invoke(collector)
    assertEquals(listOf(1, 2), seen)
    val foreign = flow<Any?> { throw AbortFlowException(Any()) }
    assertThrows(AbortFlowException::class.java) { runBlocking { BrowserCoroutine(foreign, CollectPredicate { true }, 5).invoke(collector) } }
    Unit
  }

  @Test
  fun channelFlowAndReferenceCollection() = runBlocking {
    val channelFlow = ChannelFlow(oneToFive, EmptyCoroutineContext, -3, BufferOverflow.SUSPEND)
    BrowserCoroutine(collector, channelFlow, 6).invoke(this)
    assertEquals(listOf(1, 2, 3, 4, 5), seen)

    val ref = Ref.ObjectRef<Any?>()
    val sent = Channel<Any?>(Channel.UNLIMITED)
    BrowserCoroutine(oneToFive, ref, sent, 4).invoke(null)
    assertEquals(5, ref.element)
    assertEquals(1, sent.tryReceive().getOrNull())
  }
}
