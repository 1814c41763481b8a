package com.galvera.Galvera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JsonEscaperTest {

    @Test
    public void escapesQuotesBackslashAndControlCharacters() {
        assertEquals("say \\\"hi\\\" it's a\\\\b", JsonEscaper.escapeJson("say \"hi\" it's a\\b"));
        assertEquals("\\b\\n\\t\\f\\r\\u0001\\u001F", JsonEscaper.escapeJson("\b\n\t\f\r\u0001\u001f"));
        assertNull(JsonEscaper.escapeJson(null));
    }

    @Test
    public void escapesNonAsciiWithFourHexDigits() {
        assertEquals("caf\\u00E9 \\u0100 \\u20AC", JsonEscaper.escapeJson("caf\u00e9 \u0100 \u20ac"));
    }
}
