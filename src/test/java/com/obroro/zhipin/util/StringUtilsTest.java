/*
 * Checks that checkMobileNO accepts 13812345678 but rejects a ten-digit number and one starting
 * with 12, and that checkIdCard rejects a wrong final check character and a 17-character number.
 */
package com.obroro.zhipin.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StringUtilsTest {
    @Test
    public void mobileNumberIsElevenDigitsStartingWith1() {
        assertTrue(StringUtils.checkMobileNO("13812345678"));
        assertFalse(StringUtils.checkMobileNO("1381234567"));
        assertFalse(StringUtils.checkMobileNO("12812345678"));
    }

    @Test
    public void idCardNeedsTheRightCheckDigit() {
        assertTrue(StringUtils.checkIdCard("11010519491231002X"));
        assertTrue(StringUtils.checkIdCard("440304199001010011"));
        assertFalse(StringUtils.checkIdCard("110105194912310021"));
        assertFalse(StringUtils.checkIdCard("11010519491231002"));
    }
}
