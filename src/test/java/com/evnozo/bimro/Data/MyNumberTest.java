/*
 * Checks the MyNumber helpers: digit conversion between Latin and Persian that leaves every other
 * character unchanged, and price grouping by thousands, e.g. 1234500 becomes 1,234,500.
 */
package com.evnozo.bimro.Data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The digits and prices that every screen shows and sends. */
public class MyNumberTest {

    @Test
    public void digitsTurnBothWaysAndNothingElseChanges() {
        assertEquals("۰۹۱۲-۳۴۵ ۶۷۸۹ تومان", MyNumber.convertENtoFA("0912-345 6789 تومان"));
        assertEquals("0912-345 6789 تومان", MyNumber.convertFAtoEN("۰۹۱۲-۳۴۵ ۶۷۸۹ تومان"));
    }

    @Test
    public void pricesAreGroupedByThousands() {
        assertEquals("975", MyNumber.ToPrice(975));
        assertEquals("1,234,500", MyNumber.ToPrice(1234500));
    }
}
