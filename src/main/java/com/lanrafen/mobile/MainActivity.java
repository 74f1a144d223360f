package com.lanrafen.mobile;

import android.os.Bundle;

import com.capacitorjs.osinappbrowser.InAppBrowserPlugin;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.community.safearea.SafeAreaPlugin;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(AppBadgePlugin.class);
        registerPlugin(InAppUpdaterPlugin.class);
        registerPlugin(SafeAreaPlugin.class);
        registerPlugin(InAppBrowserPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
