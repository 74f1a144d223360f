// Stand-in for androidx.fragment's FragmentActivity: the first commit needs it to be an
// activity.ComponentActivity, so the served one can't serve. It adds nothing.
package androidx.fragment.app;

import activity.ComponentActivity;

public class FragmentActivity extends ComponentActivity {
}
