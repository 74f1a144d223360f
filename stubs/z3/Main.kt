// Stand-in for the bundled main dispatcher holder: a is the main thread's dispatcher.
package z3

import kotlinx.coroutines.Dispatchers

object o_2 {
  @JvmField val a = Dispatchers.Main
}
