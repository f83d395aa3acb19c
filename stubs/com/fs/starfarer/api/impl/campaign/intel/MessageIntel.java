// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.intel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** A short message with lines, icon and sound, shown once. */
public class MessageIntel extends BaseIntelPlugin {
    protected final String message;
    protected final Color color;
    protected final List<String> lines = new ArrayList<>();
    protected String icon;
    protected String sound;

    public MessageIntel(String message, Color color) {
        this.message = message;
        this.color = color;
    }

    public void addLine(String line) {
        lines.add(line);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    /** The sound the message plays when shown. */
    public String getSound() {
        return sound;
    }

    @Override
    public String getName() {
        return message;
    }
}
