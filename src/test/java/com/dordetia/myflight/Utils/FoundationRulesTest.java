/*
 * Plain JUnit checks, with no Android runner. They cover the StringUtils helpers the forms use,
 * and the push-setting request from EncryptionUtils read back through the Encrypt library. They
 * also cover DateTimeUtil.DateTimeParse, which writes the parsed parts into static fields.
 */
package com.dordetia.myflight.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dordetia.myflight.Utils.object.PushSettingObject;
import com.evnevo.encrypt.Encrypt;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The string checks the forms rest on, the encrypted request format, and the date parts. */
public class FoundationRulesTest {

    @Test
    public void stringChecks() {
        // Null and whitespace-only count as blank, while isEmpty treats a single space as content.
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(" \t"));
        assertFalse(StringUtils.isBlank(" a "));
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isEquals(null, null));
        assertFalse(StringUtils.isEquals(null, "a"));

        // An email needs a dotted domain and no spaces; a plus in the local part is accepted.
        assertTrue(StringUtils.isEmail("ann.lee+hk@mail.example.com"));
        assertFalse(StringUtils.isEmail("ann.lee@localhost"));
        assertFalse(StringUtils.isEmail("ann lee@mail.com"));

        // A phone number here is digits with no spaces; an empty string fails.
        assertTrue(StringUtils.isPhone("91234567"));
        assertFalse(StringUtils.isPhone("9123 4567"));
        assertFalse(StringUtils.isPhone(""));

        // isInteger takes a double and holds when the value has no fractional part.
        assertTrue(StringUtils.isInteger(150.0));
        assertFalse(StringUtils.isInteger(12.5));

        // A lone high surrogate with no partner becomes a question mark.
        assertEquals("Lee?", StringUtils.genUtf8("Lee\uD83D"));
    }

    @Test
    public void encryptedRequestDecryptsToItsJson() throws Exception {
        PushSettingObject request = new PushSettingObject("uid", "channel", "3", "14", "en_US", "fcm", "M1", "device-1");
        String first = EncryptionUtils.encryptPushSetting(request);
        String second = EncryptionUtils.encryptPushSetting(request);
        // Random salt: the same request never encrypts to the same text, yet both read back.
        assertNotEquals(first, second);
        // Each cipher text must decrypt to JSON carrying the device id, and the token under
        // gcmToken.
        for (String text : new String[]{first, second}) {
            JsonObject json = new JsonParser().parse(new Encrypt().exeDecrypt(text)).getAsJsonObject();
            assertEquals("device-1", json.get("deviceId").getAsString());
            assertEquals("fcm", json.get("gcmToken").getAsString());
        }
    }

    @Test
    public void dateParseKeepsZeroPaddedParts() {
        DateTimeUtil.DateTimeParse("07 Mar 2019", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH));
        // The parts are strings kept zero-padded, so day 7 of March reads 07 and 03.
        assertEquals("2019-03-07", DateTimeUtil.mYear + "-" + DateTimeUtil.mMonth + "-" + DateTimeUtil.mDay);
        // A date the pattern cannot read leaves the last parts in place.
        DateTimeUtil.DateTimeParse("2019年03月08日", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH));
        assertEquals("07", DateTimeUtil.mDay);
    }
}
