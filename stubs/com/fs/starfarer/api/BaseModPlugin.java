// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api;

import com.thoughtworks.xstream.XStream;

public class BaseModPlugin {
    public void onApplicationLoad() throws Exception {
    }

    public void onNewGame() {
    }

    public void onNewGameAfterEconomyLoad() {
    }

    public void onGameLoad(boolean newGame) {
    }

    public void configureXStream(XStream x) {
    }
}
