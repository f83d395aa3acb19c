// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import java.util.Objects;

/** An item id with its data string; equal when both are. */
public class SpecialItemData {
    private String id;
    private String data;

    public SpecialItemData(String id, String data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SpecialItemData)) return false;
        SpecialItemData other = (SpecialItemData) o;
        return Objects.equals(id, other.id) && Objects.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, data);
    }
}
