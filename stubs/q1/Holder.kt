// Stand-in for a bundled shrunk holder of an AtomicInteger.
package q1

import java.util.concurrent.atomic.AtomicInteger

class h_2 {
  val c = AtomicInteger()
}
