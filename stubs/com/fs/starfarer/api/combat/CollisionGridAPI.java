// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

import java.util.Iterator;

public interface CollisionGridAPI {
    Iterator<Object> getCheckIterator(Vector2f loc, float checkWidth, float checkHeight);
}
