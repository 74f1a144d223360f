// Stand-ins for bundled androidx.lifecycle parts under shrunk names: q_2 a lifecycle's coroutine
// scope, p the data store step that skips states not newer than the first one emitted.
package androidx.lifecycle

import helpers.CollectPredicate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import u3.s_2

/** Runs on the main thread and is cancelled when the lifecycle is destroyed. */
class q_2(lifecycle: Lifecycle) : s_2(SupervisorJob() + Dispatchers.Main.immediate), LifecycleEventObserver {
  init {
    lifecycle.addObserver(this)
  }

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    if (event == Lifecycle.Event.ON_DESTROY) cancel()
  }
}

class p(val state: Any?, val x: Any?, val kind: Int) : CollectPredicate {
  override suspend fun test(value: Any?) = value is u0.c_2 && value.version <= (state as u0.c_2).version
}
