/*
 * Records one redemption request as stored in the database; new instances start with statusCode 0
 * and status PENDING until stored values overwrite them.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class GiftsRedeemDataModel {
    public int statusCode = 0;
    public long time, amount, credits, createdAt;
    public String name, status = "PENDING", email, key;

    public GiftsRedeemDataModel() {

    }

    /**
     * Puts name under cid and cname, with an empty icon.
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
