// Stand-ins for the bundled kotlin.coroutines under its shrunk names: a coroutine context with
// l(key), a lookup, and o(context), a sum; e_2.b the dispatcher key.
package c3

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

class CoroutineCtx(val context: CoroutineContext) {
  fun <E : CoroutineContext.Element> l(key: CoroutineContext.Key<E>): E? = context[key]

  fun o(other: CoroutineCtx) = CoroutineCtx(context + other.context)
}

object e_2 {
  @JvmField val b = ContinuationInterceptor
}
