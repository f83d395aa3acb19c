// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.missions.hub;

public enum ReqMode {
    ALL, ANY, NOT_ALL, NOT_ANY
}
