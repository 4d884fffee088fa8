/*
 * Wraps a string-to-string map read from the database; the map starts empty rather than null.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class GameData
{
    public Map<String, String> games = new HashMap<>();

    @Exclude
    public Map<String, String> getGames() {
        return games;
    }
}
