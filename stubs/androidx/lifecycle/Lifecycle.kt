// Stand-in for a bundled data store step under a shrunk name: p skips states not newer than the
// first one emitted.
package androidx.lifecycle

class p(val state: Any?, val x: Any?, val kind: Int) : suspend (Any?) -> Boolean {
  override suspend fun invoke(value: Any?) = value is u0.c_2 && value.version <= (state as u0.c_2).version
}
