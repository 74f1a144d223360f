package app.inappbrowser.tabs

import android.net.Uri
import callbacks.ResultCallback
import com.outsystems.plugins.inappbrowser.osinappbrowserlib.views.OSIABWebViewActivity
import helpers.BrowserHelper
import helpers.CollectPredicate
import helpers.ScopeTask
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import u0.e0
import u0.m_2
import u0.n_2
import u0.o0_2
import u0.o_2
import u0.p0_2
import u0.q0_2
import u0.w0_2
import u0.x0_2
import u3.b0_2
import u3.s_2
import u3.t_2
import u3.u_2
import w3.r_2
import x3.f0_2
import x3.i0_2
import x3.k0_2
import x3.l_2

/**
 * Suspend block shared by several callers: [caseId] picks the body that runs, the other
 * properties hold the values that body works on.
 */
@Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST", "USELESS_CAST")
class BrowserCoroutine private constructor(
    var caseId: Int,
    var thirdArg: Any?,
    var firstArg: Any?,
    var secondArg: Any?
) : suspend (Any?) -> Any? {

  /**
   * This constructor leaves firstArg null, so it suits only cases that never read firstArg; cases
   * 0, 3 and 4 need the four-argument form.
   */
  constructor(
      secondArg: Any?,
      thirdArg: Any?,
      caseId: Int
  ) : this(caseId, thirdArg, null, secondArg)

  constructor(
      firstArg: Any?,
      secondArg: Any?,
      thirdArg: Any?,
      caseId: Int
  ) : this(caseId, thirdArg, firstArg, secondArg)

  constructor(dataStore: e0) : this(1, dataStore, null, null)

  /**
   * Case 2 keeps the store in secondArg and the transform in thirdArg, which is the reverse of
   * where case 1 expects the store.
   */
  constructor(dataStore: e0, transform: Function2<*, *, *>) : this(2, transform, null, dataStore)

  override suspend fun invoke(receiver: Any?): Any? {
    when (caseId) {
      0 -> {
        // Opens the url in custom tabs; any failure is reported to the callback as false.
        val callback = thirdArg as ResultCallback
        try {
          val uri = Uri.parse(firstArg as String)
          val browser = secondArg as CustomTabsBrowser
          browser.tabsSession.startSession(
              browser.browserId,
              browser.context,
              browser.lifecycleScope,
              browser.launcher,
              CustomTabsSessionCallback(callback, browser, uri, 0))
        } catch (e: Exception) {
          callback.invoke(false)
        }
        return Unit
      }
      1 -> {
        // Emits the current stored value, then every later one.
        val store = thirdArg as e0
        val collector = receiver as x3.f_2
        val state = u_2.s(store.c.c(), m_2(store, null, 2)) as w0_2
        // A state that already holds a value is emitted before updates are subscribed to, so the
        // collector gets it first.
        if (state is u0.c_2) {
          collector.c(state.b)
        } else {
          if (state is x0_2) {
            throw IllegalStateException(
                "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
          }
          if (state is q0_2) {
            throw state.b
          }
          if (state is o0_2) {
            // This state ends collection with nothing emitted and no subscription to updates.
            return Unit
          }
        }
        val updates = store.h.c as i0_2
        val readStep = m_2(store, null, 0)
        val readFlow = l_2(0, readStep, updates)
        val filterStep = n_2(2, null)
        val filteredFlow = l_2(2, readFlow, filterStep)
        val stateStep = androidx.lifecycle.p(state, null, 1)
        val stateFlow = l_2(1, filteredFlow, stateStep)
        val valueFlow = u0.r_2(0, stateFlow)
        val completionStep = o_2(store, null)
        val flow = x3.j(valueFlow, completionStep)
        // A k0_2 collector carries its own throwable in b, which is thrown before the flow is
        // collected.
        if (collector is k0_2) {
          throw collector.b
        }
        flow.b(collector)
        return Unit
      }
      2 -> {
        // Queues the update on the store's actor and waits for its result.
        val store = secondArg as e0
        val scope = receiver as s_2
        val ack = u_2.a()
        val downstreamState = store.h.u()
        val update = p0_2(thirdArg as Function2<*, *, *>, ack, downstreamState, scope.c())
        val actor = store.l
        val sendResult = (actor.d as w3.c_2).k(update)
        if (sendResult is w3.h_2) {
          val cause = sendResult.a
          throw cause ?: w3.m_2("Channel was closed normally")
        }
        if (sendResult is w3.i_2) {
          throw IllegalStateException("Check failed.")
        }
        // Only the first pending message starts the consumer.
        if (((actor.e as q1.h_2).c as AtomicInteger).getAndIncrement() == 0) {
          u_2.k(actor.b as s_2, null, ScopeTask(actor, null, 4), 3)
        }
        // Suspends until the queued update completes ack.
        return ack.V()
      }
      3 -> {
        // Loads a reachable url from a local file when one can be made, else loads it with the headers.
        val activity = secondArg as OSIABWebViewActivity
        val url = firstArg as String
        var reachable = false
        try {
          // GET runs only when HEAD returns false. An exception from HEAD skips GET too, because
          // both sit inside one try.
          reachable = BrowserHelper.checkUrl(url, "HEAD") || BrowserHelper.checkUrl(url, "GET")
        } catch (e: Exception) {
          // A failed check leaves the url treated as unreachable.
        }
        if (reachable) {
          var file: File? = null
          try {
            file = BrowserHelper.fileForUrl(activity, url)
          } catch (e: IOException) {
            // Falls back to loading the url directly.
          }
          if (file != null) {
            u_2.s(Dispatchers.Main, WebViewLoadCoroutine(activity, url, file, null, 1))
            // The early return keeps the header load below from also running.
            return Unit
          }
        }
        u_2.s(Dispatchers.Main, WebViewLoadCoroutine(activity, url, thirdArg as Map<*, *>?, null, 2))
        return Unit
      }
      4 -> {
        val flow = firstArg as x3.c_2
        flow.b(u1.f_2(1, secondArg as Ref.ObjectRef<*>, thirdArg as r_2))
        return Unit
      }
      5 -> {
        // Collects until the owner aborts; an abort from another owner is rethrown.
        val upstream = secondArg as x3.e_2
        val owner = x3.r_2(thirdArg as CollectPredicate, receiver as x3.f_2)
        try {
          upstream.b(owner)
        } catch (e: y3.a_2) {
          // Identity check: only the abort raised by this owner is swallowed. One from another
          // owner passes on.
          if (e.b !== owner) {
            throw e
          }
          u_2.d(coroutineContext)
        }
        return Unit
      }
      else -> {
        // Produces the flow into a channel and emits everything it receives.
        val scope = receiver as s_2
        val collector = secondArg as x3.f_2
        val channelFlow = thirdArg as x3.d_2
        val flowContext = channelFlow.b
        val capacity = channelFlow.c
        // Only a capacity of -3 is changed, to -2. Any other value, such as 64, reaches the
        // channel unchanged.
        val produceCapacity = if (capacity == -3) -2 else capacity
        val overflow = channelFlow.d
        val start = t_2.ATOMIC
        val producerBlock = ScopeTask(channelFlow, null, 7)
        val channel = w3.j.a(produceCapacity, overflow, 4)
        val combined = u_2.e(scope.c(), flowContext, true)
        val defaultDispatcher = b0_2.a
        val producerContext =
            if (combined !== defaultDispatcher && combined.l(c3.e_2.b) == null)
                combined.o(defaultDispatcher)
            else combined
        val producer = w3.q_2(producerContext, channel)
        producer.X(start, producer, producerBlock)
        f0_2.d(collector, producer, true)
        return Unit
      }
    }
  }
}
