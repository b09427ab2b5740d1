/*
 * Checks three Event helpers against fixed local times. convertTime formats epoch milliseconds as
 * a month/day/year date, with or without twelve-hour time. RoundedTime cuts a time down to the
 * start of its minute. The card's capacity text shows the number, or an infinity sign once
 * clearFields has run.
 */
package com.solmero.wing;

import com.solmero.wing.Classes.Event;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** Event's time text, minute rounding and capacity text, as the event cards show them. */
public class EventRulesTest {

    /**
     * Reads the wall-clock time in the JVM's default zone, so the expected strings stay the same
     * wherever the tests run.
     */
    private static long epochMillis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void convertTimeGivesTheDateOrTheDateWithTwelveHourTime() {
        // The expected strings assume US formatting, with month first and an AM/PM marker, so the
        // default locale is pinned before formatting.
        Locale.setDefault(Locale.US);
        long afternoon = epochMillis(LocalDateTime.of(2021, 3, 5, 14, 7, 42));
        assertEquals("03/05/2021", Event.convertTime(afternoon, true));
        assertEquals("03/05/2021 02:07 PM", Event.convertTime(afternoon, false));
    }

    @Test
    public void roundedTimeDropsSecondsAndMillis() {
        long minute = epochMillis(LocalDateTime.of(2021, 3, 5, 14, 7));
        // 59,999 ms is the largest offset still inside the minute: 14:07:59.999 must come back as
        // exactly 14:07:00.000.
        assertEquals(minute, Event.RoundedTime(minute + 59_999));
        assertEquals(minute, Event.RoundedTime(minute));
    }

    @Test
    public void capacityTextShowsInfinityForTheUnlimitedMarkerAndTheNumberOtherwise() {
        Event event = new Event("Darts", "Hey, let's play darts!", 12, 0L);
        assertEquals("Capacity: 12", event.returnCapInEventCardView());
        // Once clearFields has run, the card shows infinity in place of 12.
        event.clearFields();
        assertEquals("Capacity: \u221e", event.returnCapInEventCardView());
    }
}
