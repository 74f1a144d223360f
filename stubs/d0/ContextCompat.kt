// Stand-in for the bundled androidx.core ContextCompat under its shrunk name.
package d0

import android.content.Context
import android.content.Intent
import android.os.Bundle

object c_2 {
  /** Starts an activity with options. */
  fun startActivity(context: Context, intent: Intent, options: Bundle?) = context.startActivity(intent, options)
}
