/*
 * ApiClient holds one static instance, and uploadProfile sends both indexes.
 */
package com.privinex.sdk.rest.model;

/**
 * The user's market-research answers, each an index into its question's answers; -1 means not
 * answered yet.
 */
public class UserProfile {
    public int preTaxIndex = -1;
    public int occupationIndex = -1;
}
