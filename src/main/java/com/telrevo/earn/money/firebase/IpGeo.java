/*
 * Holds the country, country code, city and region fields of a geo lookup reply. Each getter
 * returns its field unchanged, and a field missing from the reply stays null.
 */
package com.telrevo.earn.money.firebase;

/**
 * The geo lookup's reply; Gson fills the fields by name.
 */
public class IpGeo {
    private String country;
    private String countryCode;
    private String city;
    private String region;
    private String regionName;

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getRegionName() {
        return regionName;
    }
}
