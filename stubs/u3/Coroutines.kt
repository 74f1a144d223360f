// Stand-ins for the bundled kotlinx.coroutines core under its shrunk names: kotlinx.coroutines
// does the work; only the members the app's code calls.
package u3

import c3.CoroutineCtx
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A coroutine scope; c() is its context. */
open class s_2(private val context: CoroutineContext) : CoroutineScope {
  override val coroutineContext: CoroutineContext
    get() = context

  fun c(): CoroutineContext = context
}

/** A job; b(cause) cancels it. */
class r0_2(val job: Job) {
  fun b(cause: java.util.concurrent.CancellationException?) = job.cancel(cause)
}

/** A start mode. */
typealias t_2 = CoroutineStart

/** a: the default dispatcher. */
object b0_2 {
  @JvmField val a = CoroutineCtx(Dispatchers.Default)
}

/** A deferred value; V() awaits it. */
class AckDeferred {
  val deferred = CompletableDeferred<Any?>()

  suspend fun V(): Any? = deferred.await()
}

/** The coroutine builders. */
object u_2 {
  /** Runs block in context and returns its result. */
  suspend fun s(context: CoroutineContext, block: suspend (Any?) -> Any?): Any? =
      withContext(context) { block(s_2(coroutineContext)) }

  fun a() = AckDeferred()

  /** Launches block in scope, with context added. */
  fun k(scope: s_2, context: CoroutineContext?, block: suspend (Any?) -> Any?, mask: Int) =
      r0_2(scope.launch(context ?: EmptyCoroutineContext) { block(s_2(coroutineContext)) })

  /** Throws if the context's job was cancelled. */
  fun d(context: CoroutineContext) = context.ensureActive()

  /** The context of a new coroutine started in a scope. */
  fun e(scopeContext: CoroutineContext, added: CoroutineContext, newCoroutine: Boolean) =
      CoroutineCtx(scopeContext + added)
}
