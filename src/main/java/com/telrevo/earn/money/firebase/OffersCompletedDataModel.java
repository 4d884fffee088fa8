/*
 * Records one completed offer as stored in the database, with its key, times, amount, name and
 * icon.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class OffersCompletedDataModel {
    public String key;
    public long time, amount, date;
    public String name, icon;

    public OffersCompletedDataModel() {
    }

    /**
     * Puts name under cid and cname, and an empty string as icon rather than the icon field.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("cid", name);
        result.put("cname", name);
        result.put("icon", "");

        return result;
    }
}
