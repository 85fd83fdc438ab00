/*
 * Stand-in for the exo2player library's ExoPlayerSingleton (not served): the app's one shared
 * SimpleExoPlayer, made on first use from the context AppController hands it at start.
 */
package com.inellipse.exo2player;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class ExoPlayerSingleton {
    private static final ExoPlayerSingleton INSTANCE = new ExoPlayerSingleton();
    private Context context;
    private SimpleExoPlayer player;

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.player = null;
    }

    public static ExoPlayerSingleton getInstance() {
        return INSTANCE;
    }

    public SimpleExoPlayer getPlayer() {
        if (player == null)
            player = new SimpleExoPlayer.Builder(context).build();
        return player;
    }
}
