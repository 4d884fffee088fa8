package com.telrevo.earn.money;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void smoke() {
        MainNavigationActivity main = OfferRow.openMain();
        OfferRow.tap(main, "checkIn");
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("DailyLoginBonusFragment");
        assertNotNull(f);
    }
}
