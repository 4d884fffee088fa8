/*
 * Maps article lists keyed by string; getArticles returns the field itself, so changes to it alter
 * this object.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyArticles
{
    public Map<String, List<MoneyArticlesList>> values = new HashMap<>();

    @Exclude
    public Map<String, List<MoneyArticlesList>> getArticles() {
        return values;
    }
}
