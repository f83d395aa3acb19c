// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.ui;

public enum Alignment {
    LMID, MID, RMID, TL, TMID, TR, BL, BMID, BR
}
