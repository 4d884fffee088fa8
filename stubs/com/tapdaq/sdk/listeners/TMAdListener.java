// Stand-in for com.tapdaq.sdk.listeners.TMAdListener (Tapdaq ads SDK, kept out by the rules): the
// app's load listeners extend it and handle no event, and the stand-in Tapdaq reports none.
package com.tapdaq.sdk.listeners;

public class TMAdListener {
}
