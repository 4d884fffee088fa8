/*
 * An empty AppCompatActivity subclass that adds nothing to its parent.
 */
package com.telrevo.earn.money.bonus;

import androidx.appcompat.app.AppCompatActivity;

public class BaseBonusActivity extends AppCompatActivity {
}
