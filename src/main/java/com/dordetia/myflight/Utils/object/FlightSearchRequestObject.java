/*
 * Holds a search string and a language in package-private fields; note that the constructor takes
 * the search first, then the language.
 */
package com.dordetia.myflight.Utils.object;

public class FlightSearchRequestObject {
    String lang;
    String search;

    public FlightSearchRequestObject(String _search, String _lang) {
        lang = _lang;
        search = _search;
    }
}
