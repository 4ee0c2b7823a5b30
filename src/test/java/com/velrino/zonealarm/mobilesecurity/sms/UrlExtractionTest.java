package com.velrino.zonealarm.mobilesecurity.sms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

/** The links that the SMS scan finds in a message's text. */
public class UrlExtractionTest {

    private static List<String> links(String body) {
        List<String> found = new ArrayList<>();
        Matcher matcher = UrlSmsCursorParser.getUrlPattern().matcher(body);
        while (matcher.find()) {
            found.add(matcher.group());
        }
        return found;
    }

    @Test
    public void linksWithOrWithoutSchemeAndAddressesAreFoundButNotMailAddressesOrTrailingPunctuation() {
        assertEquals(Arrays.asList("http://parcel.example.com/track"), links("Your parcel: http://parcel.example.com/track."));
        assertEquals(Arrays.asList("bit.ly/x1"), links("see bit.ly/x1, quick"));
        assertEquals(Arrays.asList("192.168.1.1/admin"), links("router at 192.168.1.1/admin"));
        assertEquals(Arrays.asList(), links("write to help@bank.example.com"));
        assertEquals(Arrays.asList("a.example.org", "b.example.net/x"), links("two: a.example.org and b.example.net/x"));
    }
}
