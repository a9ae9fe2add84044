/*
 * Checks that a cancel made on HttpCannerWrapper before any delegate is set is passed on to the
 * HttpCancel later given to setWarpper, after which the wrapper reports itself canceled.
 */
package com.obroro.zhipin.http.core;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class HttpCannerWrapperTest {
    @Test
    public void cancelBeforeTheRequestStartsIsReplayed() {
        HttpCannerWrapper wrapper = new HttpCannerWrapper();
        wrapper.cancel();
        // A one-element array lets the anonymous HttpCancel set the flag that the asserts read.
        final boolean[] canceled = {false};
        wrapper.setWarpper(new HttpCancel() {
            @Override
            public void cancel() {
                canceled[0] = true;
            }

            @Override
            public boolean isCanceled() {
                return canceled[0];
            }

            @Override
            public boolean isExecuted() {
                return false;
            }
        });
        assertTrue(canceled[0]);
        assertTrue(wrapper.isCanceled());
    }
}
