// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.characters;

/** A first and last name with a gender; the full name joins the parts that are set. */
public class FullName {
    public enum Gender {
        MALE, FEMALE, ANY
    }

    private String first;
    private String last;
    private Gender gender;

    public FullName(String first, String last, Gender gender) {
        this.first = first;
        this.last = last;
        this.gender = gender;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getFullName() {
        if (last == null || last.isEmpty()) return first;
        if (first == null || first.isEmpty()) return last;
        return first + " " + last;
    }
}
