// Stand-in for Capacitor's BridgeActivity: plugins registered before onCreate are created and
// loaded by the Bridge made in onCreate, and told of the activity's destruction.
// Like Capacitor's, it is a FragmentActivity.
package com.getcapacitor;

import androidx.fragment.app.FragmentActivity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends FragmentActivity {
    protected Bridge bridge;
    private final List<Class<? extends Plugin>> initialPlugins = new ArrayList<>();

    public void registerPlugin(Class<? extends Plugin> plugin) {
        initialPlugins.add(plugin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = new Bridge(this, initialPlugins);
    }

    @Override
    public void onDestroy() {
        bridge.onDestroy();
        super.onDestroy();
    }

    public Bridge getBridge() {
        return bridge;
    }
}
