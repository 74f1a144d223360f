// Stand-in for the bundled androidx.browser CustomTabsIntent under its shrunk name: c the tab's
// intent, d its start-animation bundle.
package b1

class a_2(@JvmField val c: Any?, @JvmField val d: Any?)
