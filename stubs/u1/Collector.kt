// Stand-in for a bundled shrunk collector: keeps each value in a reference and sends it on.
package u1

import kotlin.jvm.internal.Ref

class f_2(val kind: Int, val a: Ref.ObjectRef<*>, val b: w3.r_2) : x3.f_2 {
  @Suppress("UNCHECKED_CAST")
  override suspend fun c(value: Any?) {
    (a as Ref.ObjectRef<Any?>).element = value
    b.send(value)
  }
}
