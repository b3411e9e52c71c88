/*
 * Receives a deep-link URI through its launching intent, routes it, and closes at once without
 * showing anything. If a saved start flag is set, the raw URI string is stored in preferences for
 * later pickup; otherwise its path segments go out as a local broadcast for in-app receivers. Key
 * presses are consumed while it runs.
 */
package com.garvirio.android.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.util.FileUtil;

import java.util.List;

public class ParseDeepLinkActivity extends Activity {

    private static final ILogger logger = LoggerFactory.getLogger(ParseDeepLinkActivity.class.getSimpleName());
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = null;
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            uri = intent.getData();
        }
        if (uri != null) {
            parseDeepLink(uri);
        }
        // finish() runs whether or not a URI arrived, so the activity never stays on screen.
        finish();
    }

    private void parseDeepLink(Uri uri) {
        if (FileUtil.loadBoolean(this, "action.push.start_app", false)) {
            FileUtil.saveString(this, "action.push.open", uri.toString());
        } else {
            // Example: a URI whose path is /item/42 yields the extra ["item", "42"]; scheme, host
            // and query are dropped.
            List<String> pathSegments = uri.getPathSegments();
            Intent intent = new Intent();
            intent.setAction("action.push.open");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("action.push.open", pathSegments.toArray(new String[pathSegments.size()]));
            BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

}
