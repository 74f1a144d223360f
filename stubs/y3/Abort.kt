// Stand-in for the bundled kotlinx.coroutines flow abort: b is the collector that aborted.
package y3

class a_2(val b: Any) : java.util.concurrent.CancellationException("Flow was aborted, no more elements needed")
