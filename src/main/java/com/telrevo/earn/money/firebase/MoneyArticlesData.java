/*
 * Holds one list of articles from the database, starting as an empty list.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class MoneyArticlesData
{
    public List<MoneyArticlesList> data = new ArrayList<>();
}
