/*
 * Plain stand-in for Unity's engine activity: it only shows a UnityPlayer view as the content, so
 * the app's own views can be laid on top of it. No engine runs.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new UnityPlayer(this));
    }
}
