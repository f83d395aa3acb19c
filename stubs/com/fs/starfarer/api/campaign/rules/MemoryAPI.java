// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign.rules;

public interface MemoryAPI {
    boolean contains(String key);

    Object get(String key);

    boolean getBoolean(String key);

    String getString(String key);

    float getExpire(String key);

    boolean is(String key, Object value);

    void set(String key, Object value);

    void set(String key, Object value, float expireDays);

    void unset(String key);

    float getFloat(String key);
}
