package app.inappbrowser.tabs

import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import androidx.datastore.core.SingleProcessDataStore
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

class BrowserCoroutineTest {
  private val seen = mutableListOf<Any?>()
  private val collector = FlowCollector<Any?> { seen.add(it) }
  private val oneToFive = flow<Any?> { for (i in 1..5) emit(i) }

  @Test
  fun dataStoreEmitsCurrentAndLaterValuesUntilClosed() = runBlocking {
    val store = SingleProcessDataStore(this, "a")
    val collecting = launch(start = CoroutineStart.UNDISPATCHED) { BrowserCoroutine(store).invoke(collector) }
    val append: suspend (Any?) -> Any? = { "$it!" }
    assertEquals("a!", BrowserCoroutine(store, append as Function2<*, *, *>).invoke(this))
    yield()
    store.inMemoryCache.flow.value = Final()
    collecting.join()
    assertEquals(listOf("a", "a!"), seen)

    val failed = SingleProcessDataStore(this, "b")
    failed.inMemoryCache.flow.value = ReadException(IOException("disk"))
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
