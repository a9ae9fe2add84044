/*
 * Checks the status of the NULL and CACHE responses and that a 500 is not successful. Also checks
 * that bodyJson maps a JSON body onto a model class but throws IOException for a body that isn't
 * JSON, such as an HTML error page.
 */
package com.obroro.zhipin.http.core;

import com.obroro.zhipin.model.BaseDTOModel;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HttpResponseTest {
    @Test
    public void sentinelsAndStatus() {
        assertFalse(HttpResponse.NULL.isSuccessful());
        assertEquals(-1, HttpResponse.NULL.getStatusCode());
        assertTrue(HttpResponse.CACHE.isSuccessful());
        assertFalse(new HttpResponse(500, "{}").isSuccessful());
    }

    @Test
    public void bodyParsesOrFailsWithIOException() throws IOException {
        assertEquals("10000", new HttpResponse(200, "{\"code\":\"10000\"}").bodyJson(BaseDTOModel.class).code);
        try {
            new HttpResponse(200, "<html>502</html>").bodyJson(BaseDTOModel.class);
            fail();
        } catch (IOException expected) {
        }
    }
}
