/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.telrevo.earn.money.firebase.lead;

public class RegionsSupported {
}
