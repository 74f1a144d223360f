/*
 * BrowserCoroutine is one suspend function object that runs one of seven bodies, chosen by caseId.
 * Cases 0 to 5 cover opening a url in custom tabs, streaming a data store's values, queuing a data
 * store update, loading a url into a web view activity, forwarding a flow into a channel, and
 * collecting a flow until an owned abort. Any other caseId produces a channel flow. The
 * constructors place their arguments into caseId and three untyped slots, and each body casts
 * those slots to the types it needs, so a caseId paired with the wrong arguments fails with a cast
 * error when invoked. The receiver given to invoke is a scope or a flow collector, depending on
 * the case.
 */
package app.inappbrowser.tabs

import android.net.Uri
import androidx.datastore.core.CompletionStep
import androidx.datastore.core.Data
import androidx.datastore.core.DataValues
import androidx.datastore.core.Final
import androidx.datastore.core.NotFinal
import androidx.datastore.core.NotNewer
import androidx.datastore.core.ReadException
import androidx.datastore.core.ReadState
import androidx.datastore.core.SingleProcessDataStore
import androidx.datastore.core.State
import androidx.datastore.core.UnInitialized
import androidx.datastore.core.UpdateMessage
import callbacks.ResultCallback
import com.outsystems.plugins.inappbrowser.osinappbrowserlib.views.OSIABWebViewActivity
import flows.AbortFlowException
import flows.ChannelFlow
import flows.CollectWhileCollector
import flows.ProducerCoroutine
import flows.RefSendCollector
import flows.ThrowingCollector
import helpers.BrowserHelper
import helpers.CollectPredicate
import helpers.ScopeTask
import java.io.File
import java.io.IOException
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext

/**
 * Suspend block shared by several callers: [caseId] picks the body that runs, the other
 * properties hold the values that body works on.
 */
@OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
@Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST", "USELESS_CAST")
class BrowserCoroutine private constructor(
    var caseId: Int,
    var thirdArg: Any?,
    var firstArg: Any?,
    var secondArg: Any?
) : suspend (Any?) -> Any? {

  /**
   * Leaves firstArg null, which suits the cases that never read it (1, 2, 5 and the default
   * branch).
   */
  constructor(
      secondArg: Any?,
      thirdArg: Any?,
      caseId: Int
  ) : this(caseId, thirdArg, null, secondArg)

  /**
   * The parameter order differs from the primary constructor. The url goes to firstArg, the
   * browser to secondArg and the callback to thirdArg, as case 0 expects.
   */
  constructor(
      firstArg: Any?,
      secondArg: Any?,
      thirdArg: Any?,
      caseId: Int
  ) : this(caseId, thirdArg, firstArg, secondArg)

  /**
   * Fixes caseId 1 with the store in thirdArg.
   */
  constructor(dataStore: SingleProcessDataStore) : this(1, dataStore, null, null)

  /**
   * Fixes caseId 2 with the transform in thirdArg and the store in secondArg.
   */
  constructor(dataStore: SingleProcessDataStore, transform: Function2<*, *, *>) : this(2, transform, null, dataStore)

  override suspend fun invoke(receiver: Any?): Any? {
    when (caseId) {
      0 -> {
        // Opens the url in custom tabs; any failure is reported to the callback as false.
        val callback = thirdArg as ResultCallback
        try {
          val uri = Uri.parse(firstArg as String)
          val browser = secondArg as CustomTabsBrowser
          // A cast failure on secondArg also reaches the catch, so it is reported as false rather
          // than thrown.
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
        val store = thirdArg as SingleProcessDataStore
        val collector = receiver as FlowCollector<Any?>
        // The first state is read in the store's own scope context before anything is emitted.
        val state = withContext(store.scope.coroutineContext, ReadState(store, null, 2)) as State
        if (state is Data) {
          collector.emit(state.value)
        } else {
          if (state is UnInitialized) {
            throw IllegalStateException(
                "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
          }
          if (state is ReadException) {
            throw state.readException
          }
          // For any state other than Data, UnInitialized, ReadException and Final, the code
          // subscribes to updates without first emitting a value.
          if (state is Final) {
            return Unit
          }
        }
        val updates = store.inMemoryCache.flow
        val readStep = ReadState(store, null, 0)
        // readStep runs before any cached update reaches the chain.
        val readFlow = updates.onStart { readStep(this) }
        val filterStep = NotFinal(2, null)
        val filteredFlow = readFlow.takeWhile(filterStep)
        val stateStep = NotNewer(state, null, 1)
        // stateStep is built from the state read above, so dropWhile skips values until that step
        // returns false.
        val stateFlow = filteredFlow.dropWhile(stateStep)
        val valueFlow = DataValues(0, stateFlow)
        val completionStep = CompletionStep(store, null)
        val flow = valueFlow.onCompletion(completionStep)
        // A ThrowingCollector carries its own throwable in cause, which is thrown before the flow
        // is collected.
        if (collector is ThrowingCollector) {
          throw collector.cause
        }
        flow.collect(collector)
        return Unit
      }
      2 -> {
        // Queues the update on the store's actor and waits for its result.
        val store = secondArg as SingleProcessDataStore
        val scope = receiver as CoroutineScope
        val ack = CompletableDeferred<Any?>()
        // The cache state is captured before sending and travels inside the message.
        val downstreamState = store.inMemoryCache.currentState()
        val update = UpdateMessage(thirdArg as Function2<*, *, *>, ack, downstreamState, scope.coroutineContext)
        val actor = store.writeActor
        // trySend never suspends. A closed queue rethrows its close cause, or a
        // ClosedSendChannelException when there is none.
        val sendResult = actor.messageQueue.trySend(update)
        if (sendResult.isClosed) {
          val cause = sendResult.exceptionOrNull()
          throw cause ?: ClosedSendChannelException("Channel was closed normally")
        }
        // This is reached only when the send failed while the queue was still open.
        if (sendResult.isFailure) {
          throw IllegalStateException("Check failed.")
        }
        // Only the first pending message starts the consumer.
        if (actor.remainingMessages.delegate.getAndIncrement() == 0) {
          // When the counter was already above zero, no new consumer is launched here and the
          // message just waits in the queue.
          actor.scope.launch { ScopeTask(actor, null, 4)(this) }
        }
        // Suspends until the consumer completes ack, and rethrows if ack completed exceptionally.
        return ack.await()
      }
      3 -> {
        // Loads a reachable url from a local file when one can be made, else loads it with the headers.
        val activity = secondArg as OSIABWebViewActivity
        val url = firstArg as String
        var reachable = false
        try {
          // GET is tried only when HEAD returns false. An exception from HEAD skips GET as well.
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
            // Web view loading is switched to the main dispatcher.
            withContext(Dispatchers.Main, WebViewLoadCoroutine(activity, url, file, null, 1))
            return Unit
          }
        }
        // Reached when the url is unreachable or no file could be made. thirdArg holds the headers
        // map and may be null.
        withContext(Dispatchers.Main, WebViewLoadCoroutine(activity, url, thirdArg as Map<*, *>?, null, 2))
        return Unit
      }
      4 -> {
        val flow = firstArg as Flow<Any?>
        // Each collected value is passed to a RefSendCollector, which holds the ref and the
        // channel.
        flow.collect(RefSendCollector(1, secondArg as Ref.ObjectRef<*>, thirdArg as SendChannel<Any?>))
        return Unit
      }
      5 -> {
        // Collects until the owner aborts; an abort from another owner is rethrown.
        val upstream = secondArg as Flow<Any?>
        val owner = CollectWhileCollector(thirdArg as CollectPredicate, receiver as FlowCollector<Any?>)
        try {
          upstream.collect(owner)
        } catch (e: AbortFlowException) {
          // Owners are compared by identity, so an abort raised for a different collector keeps
          // propagating.
          if (e.owner !== owner) {
            throw e
          }
          // After its own abort, this still throws if the coroutine was cancelled in the meantime.
          // Otherwise it returns normally.
          coroutineContext.ensureActive()
        }
        return Unit
      }
      else -> {
        // Produces the flow into a channel and emits everything it receives.
        val scope = receiver as CoroutineScope
        val collector = secondArg as FlowCollector<Any?>
        val channelFlow = thirdArg as ChannelFlow
        val flowContext = channelFlow.context
        val capacity = channelFlow.capacity
        // Only a capacity of -3 is changed, to BUFFERED. Any other value, such as 64, reaches the
        // channel unchanged.
        val produceCapacity = if (capacity == -3) Channel.BUFFERED else capacity
        val overflow = channelFlow.onBufferOverflow
        val start = CoroutineStart.ATOMIC
        val producerBlock = ScopeTask(channelFlow, null, 7)
        val channel = Channel<Any?>(produceCapacity, overflow)
        // Combines the scope's context with the flow's own context.
        val combined = scope.newCoroutineContext(flowContext)
        val defaultDispatcher = Dispatchers.Default
        // A context without any dispatcher gets Dispatchers.Default added, so the producer never
        // runs without an interceptor.
        val producerContext =
            if (combined !== defaultDispatcher && combined[ContinuationInterceptor] == null)
                combined + defaultDispatcher
            else combined
        val producer = ProducerCoroutine(producerContext, channel)
        // ATOMIC start means the producer block begins even if the context is cancelled before it
        // starts.
        producer.start(start, producer, producerBlock)
        // Emits every value the producer channel delivers until that channel closes.
        collector.emitAll(producer)
        return Unit
      }
    }
  }
}
