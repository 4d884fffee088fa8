// Stand-in for com.pollfish.constants.Position (Pollfish surveys SDK, kept out by the rules): where
// the survey indicator would sit.
package com.pollfish.constants;

/**
 * Lacks the SDK's other positions.
 */
public enum Position {
    MIDDLE_RIGHT
}
