package com.privinex.sdk.rest.model;

/**
 * One row of the offer wall's grid: a survey (or the create-profile placeholder) or an offer.
 */
public interface Data {
}
