package com.taltavik.game.debug;

import com.taltavik.log.Logger;

/** In-game debug console: lines go to the game log. */
public class Console {
    /**
     * Forwards each line unchanged to Logger.log; the console keeps nothing itself.
     */
    public static void log(String text) {
        Logger.log(text);
    }
}
