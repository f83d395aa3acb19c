// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.fleet;

public interface RepairTrackerAPI {
    float getCR();

    void setCR(float cr);

    void setMothballed(boolean mothballed);
}
