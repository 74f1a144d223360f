package app.inappbrowser.tabs

import helpers.CollectPredicate
import java.io.IOException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import u0.e0
import u3.s_2

class BrowserCoroutineTest {
  private val seen = mutableListOf<Any?>()
  private val collector = x3.f_2 { seen.add(it) }
  private val oneToFive = x3.c_2 { c -> for (i in 1..5) c.c(i) }

  @Test
  fun dataStoreEmitsCurrentAndLaterValuesUntilClosed() = runBlocking {
    val store = e0(s_2(coroutineContext), "a")
    val collecting = launch(start = CoroutineStart.UNDISPATCHED) { BrowserCoroutine(store).invoke(collector) }
    val append: suspend (Any?) -> Any? = { "$it!" }
    assertEquals("a!", BrowserCoroutine(store, append as Function2<*, *, *>).invoke(s_2(coroutineContext)))
    yield()
    store.h.c.state.value = u0.o0_2()
    collecting.join()
    assertEquals(listOf("a", "a!"), seen)

    val failed = e0(s_2(coroutineContext), "b")
    failed.h.c.state.value = u0.q0_2(IOException("disk"))
    assertThrows(IOException::class.java) { runBlocking { BrowserCoroutine(failed).invoke(collector) } }
    Unit
  }

  @Test
  fun collectWhileStopsAtThePredicateAndPassesOtherAborts() = runBlocking {
    BrowserCoroutine(oneToFive, CollectPredicate { (it as Int) < 3 }, 5).invoke(collector)
    assertEquals(listOf(1, 2), seen)
    val foreign = x3.c_2 { throw y3.a_2(Any()) }
    assertThrows(y3.a_2::class.java) { runBlocking { BrowserCoroutine(foreign, CollectPredicate { true }, 5).invoke(collector) } }
    Unit
  }

  @Test
  fun channelFlowAndReferenceCollection() = runBlocking {
    val channelFlow = x3.d_2(oneToFive, EmptyCoroutineContext, -3, BufferOverflow.SUSPEND)
    BrowserCoroutine(collector, channelFlow, 6).invoke(s_2(coroutineContext))
    assertEquals(listOf(1, 2, 3, 4, 5), seen)

    val ref = Ref.ObjectRef<Any?>()
    val sent = w3.c_2(Channel(Channel.UNLIMITED))
    BrowserCoroutine(oneToFive, ref, w3.r_2(sent), 4).invoke(null)
    assertEquals(5, ref.element)
    assertEquals(1, sent.channel.tryReceive().getOrNull())
  }
}
