/*
 * Checks how SecurityContextHolder reads the caller from request headers: X-Auth-Principal as raw
 * JSON or Base64 of gzipped JSON, PARAM_ERROR when it is neither, and X-Auth-Client as the client
 * id when no principal is sent. Each test binds a MockHttpServletRequest through
 * RequestContextHolder.
 */
package cn.tellerex.framework.ms.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.tellerex.common.exception.BusinessSilentException;
import cn.tellerex.common.exception.CommonExceptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class SecurityContextHolderTest {

    @AfterEach
    void reset() {
        // Unbinds the request so headers from one test cannot leak into the next on the same
        // thread.
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void readsThePrincipalFromRawOrGzippedHeader() throws IOException {
        // The extra userName field must be ignored rather than fail the read.
        request("X-Auth-Principal", "{\"clientId\":\"raw\",\"userName\":\"more than the principal holds\"}");
        assertEquals("raw", SecurityContextHolder.getClientIdOfCurrentRequest());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write("{\"clientId\":\"zipped\"}".getBytes(StandardCharsets.UTF_8));
        }
        // The same kind of JSON gzipped and Base64-encoded, the header's other accepted form.
        request("X-Auth-Principal", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        assertEquals("zipped", SecurityContextHolder.getGrantedPrincipal().getClientId());
    }

    @Test
    void refusesAnInvalidHeader() {
        request("X-Auth-Principal", "not a principal");
        BusinessSilentException e = assertThrows(BusinessSilentException.class, SecurityContextHolder::getGrantedPrincipal);
        assertEquals(CommonExceptions.PARAM_ERROR, e.getException());
    }

    @Test
    void fallsBackToTheClientHeader() {
        // No request is bound here, and the client id is expected to be null rather than an error.
        assertNull(SecurityContextHolder.getClientIdOfCurrentRequest());
        request("X-Auth-Client", "client-2");
        // X-Auth-Client alone gives no principal, only a client id.
        assertNull(SecurityContextHolder.getGrantedPrincipal());
        assertEquals("client-2", SecurityContextHolder.getClientIdOfCurrentRequest());
    }

    private static void request(String header, String value) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(header, value);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }
}
