package com.solmero.wing;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

// Reads the user details that User stores in the "UserData" preferences
public class SaveData {
    /**
     * Returns a new list of exactly three entries: name, email and username. A missing one is "",
     * so the rows that follow keep their positions.
     */
    public static ArrayList<String> grabFromStorage(SharedPreferences prefs) {
        return new ArrayList<>(Arrays.asList(prefs.getString("name", ""),
                prefs.getString("email", ""), prefs.getString("uname", "")));
    }
}
