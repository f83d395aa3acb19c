// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.ids;

public class Tags {
    public static final String CONTACT_MILITARY = "military";
    public static final String CONTACT_TRADE = "trade";
}
