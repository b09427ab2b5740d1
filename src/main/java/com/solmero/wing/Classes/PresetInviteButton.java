/*
 * Defines a fixed catalog of preset invitation choices, each with a label, an emoji string and a
 * default message. The entries sit in the public static emojis list in the order they are declared
 * here, and each one is read only through its three getters.
 */
package com.solmero.wing.Classes;

import java.util.Arrays;
import java.util.List;

public class PresetInviteButton {
    /**
     * Backed by an array through Arrays.asList, so set replaces an entry but add or remove throws
     * UnsupportedOperationException. The field is not final, so it can be reassigned. To add a
     * preset, insert a constructor call at the position it should take in the list.
     */
    public static List<PresetInviteButton> emojis = Arrays.asList(
            new PresetInviteButton("Basketball","\uD83C\uDFC0","Hey, let's play basketball!"),
            new PresetInviteButton("Soccer","\u26BD\uFE0F","Hey, let's play soccer!"),
            new PresetInviteButton("Movies","\uD83C\uDFAC","Hey, let's watch a movie!"),
            new PresetInviteButton("Bat-Signal","\uD83E\uDD87","\uD83D\uDEA8 Need your help immediately!"),
            new PresetInviteButton("Mystery Event","\u2753","Come for a surprise!"),
            new PresetInviteButton("Golf","\u26F3\uFE0F","Hey, let's play golf!"),
            new PresetInviteButton("Shopping","\uD83D\uDECD","Hey, let's go shopping!"),
            new PresetInviteButton("Drinks","\uD83C\uDF7B","Hey, let's have a good time!"),
            new PresetInviteButton("Bowling","\uD83C\uDFB3","Hey, let's go bowling!"),
            new PresetInviteButton("Darts","\uD83C\uDFAF","Hey, let's play darts!"),
            new PresetInviteButton("Food","\uD83C\uDF7D","Hey, let's get some food!"),
            new PresetInviteButton("Football","\uD83C\uDFC8","Hey, let's play football!"),
            new PresetInviteButton("Baseball","\u26BE\uFE0F","Hey, let's play baseball!"),
            new PresetInviteButton("Tennis","\uD83C\uDFBE","Hey, let's play tennis!"),
            new PresetInviteButton("Volleyball","\uD83C\uDFD0","Hey, let's play volleyball!"),
            new PresetInviteButton("Frisbee","\uD83E\uDD4F","Hey, let's play frisbee!"),
            new PresetInviteButton("Billiards","\uD83C\uDFB1","Hey, let's play billiards!"),
            new PresetInviteButton("Ping Pong","\uD83C\uDFD3","Hey, let's play ping pong!"),
            new PresetInviteButton("Badminton","\uD83C\uDFF8","Hey, let's play badminton!"),
            new PresetInviteButton("Hockey","\uD83C\uDFD2","Hey, let's play hockey!"),
            new PresetInviteButton("Cricket","\uD83C\uDFCF","Hey, let's play cricket!"),
            new PresetInviteButton("Let's Fight","\uD83E\uDD4A","Hey, let's fight!"),
            new PresetInviteButton("Work Out","\uD83C\uDFCB\uFE0F\u200D\u2640\uFE0F","Hey, let's go work out!"),
            new PresetInviteButton("Concert","\uD83C\uDFA4","Hey, let's go to a concert!"),
            new PresetInviteButton("Games","\uD83C\uDFAE","Hey, let's play games!"),
            new PresetInviteButton("Archery","\uD83C\uDFF9","Hey, let's go arch!"),
            new PresetInviteButton("Fishing","\uD83C\uDFA3","Hey, let's go fishing!"),
            new PresetInviteButton("Skateboard","\uD83D\uDEF9","Hey, let's go skatingboard!"),
            new PresetInviteButton("Sledding","\uD83D\uDEF7","Hey, let's go sledding!"),

            new PresetInviteButton("Skating","\uD83E\uDD7E\u200D","Hey, let's go skating!"),
            new PresetInviteButton("Skiing","\uD83C\uDFBF","Hey, let's go skiing!"),
            new PresetInviteButton("Fencing","\uD83E\uDD3A","Hey, let's go fencing!"),
            new PresetInviteButton("Horseback\nRiding","\uD83C\uDFC7","Hey, let's go horseback riding!"),
            new PresetInviteButton("Yoga","\uD83E\uDDD8\u200D\u2642\uFE0F","Hey, let's do yoga!"),
            new PresetInviteButton("Surfing","\uD83C\uDFC4\u200D\u2640\uFE0F","Hey, let's go surfing!"),
            new PresetInviteButton("Swimming","\uD83C\uDFCA\u200D\u2642\uFE0F","Hey, let's go swimming!"),

            new PresetInviteButton("Rock-Climbing","\uD83E\uDDD7\u200D\u2640\uFE0F","Hey, let's go rock climbing!"),
            new PresetInviteButton("Biking","\uD83D\uDEB2","Hey, let's go biking!"),
            new PresetInviteButton("Circus","\uD83C\uDFAA","Hey, let's go to the circus!"),
            new PresetInviteButton("Opera","\uD83C\uDFAD","Hey, let's go see an opera!"),
            new PresetInviteButton("Paint","\uD83C\uDFA8","Hey, let's paint!"),
            new PresetInviteButton("Casino","\uD83C\uDFB0","Hey, let's go to the casino!"),
            new PresetInviteButton("Canoeing","\uD83D\uDEF6","Hey, let's go canoeing!"),
            new PresetInviteButton("Sports Game","\uD83C\uDFDF","Hey, let's see a sports game!"),
            new PresetInviteButton("Amusement\nPark","\uD83C\uDFA2","Hey, let's go to an amusement park!"),
            new PresetInviteButton("Beach","\uD83C\uDFD6","Hey, let's go to the beach!"),
            new PresetInviteButton("Camping","\uD83C\uDFD5","Hey, let's go camping!"),

            new PresetInviteButton("Barber Shop","\uD83D\uDC88","Hey, let's get haircuts!")

    );

    /**
     * The label can contain a newline, as the horseback riding and amusement park entries do, so
     * it is not always one line of text.
     */
    private String name;
    /**
     * Given as Java unicode escapes; some entries span several char values joined together, so
     * length() does not count symbols and the value should be handled as a whole string.
     */
    private String emoji;
    /**
     * There are no setters, so this message and the other two fields keep their constructor values
     * for the life of the object.
     */
    private String eventInfo; //default info

    /**
     * Stores the three values exactly as given, with no null or empty checks, so each entry above
     * must supply all three.
     */
    public PresetInviteButton(String name, String emoji, String eventInfo) {
        this.name = name;
        this.emoji = emoji;
        this.eventInfo = eventInfo;
    }

    /**
     * The getters return the stored strings unchanged, escapes and embedded newlines included.
     */
    public String getEmoji() {
        return emoji;
    }

    public String getEventInfo() {
        return eventInfo;
    }

    public String getName() {
        return name;
    }
}
