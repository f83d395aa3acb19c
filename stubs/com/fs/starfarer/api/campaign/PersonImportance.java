// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

public enum PersonImportance {
    VERY_LOW, LOW, MEDIUM, HIGH, VERY_HIGH
}
