/*
 * Checks how I18N.from picks a locale from a request: a language code at the start of the path,
 * else the lang parameter, else the locale stored in the session, else English. Requests and the
 * session are maps coerced to the servlet interfaces, and the session's attributes are kept in the
 * attributes map.
 */
package com.cyvonix.eaio.i18n

import org.junit.Test

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpSession

class I18NTest {
    Map attributes = [:]
    HttpSession session = [getAttribute: { attributes[it] }, setAttribute: { k, v -> attributes[k] = v }] as HttpSession

    /**
     * getSession ignores its flag and returns the given session, which tests pass as null to model
     * a request without one; getParameter returns lang for any name.
     */
    HttpServletRequest request(String uri, String lang = null, HttpSession session = this.session) {
        [getSession: { boolean create -> session }, getRequestURI: { uri }, getParameter: { lang }] as HttpServletRequest
    }

    @Test
    void takesTheLocaleFromThePathAndStoresItInTheSession() {
        assert I18N.from(request('/de/index')) == Locale.GERMAN
        assert attributes.locale == Locale.GERMAN
    }

    @Test
    void pathBeatsLangWhichBeatsTheSessionWhichBeatsEnglish() {
        assert I18N.from(request('/', null)) == Locale.ENGLISH
        attributes.locale = Locale.ITALIAN
        assert I18N.from(request('/', null)) == Locale.ITALIAN
        assert I18N.from(request('/', 'fr')) == Locale.FRENCH
        assert attributes.locale == Locale.FRENCH
        assert I18N.from(request('/ja/', 'fr')) == Locale.JAPANESE
    }

    @Test
    void anEmptyLangIsIgnoredAndWithoutASessionNothingIsStored() {
        attributes.locale = Locale.ITALIAN
        assert I18N.from(request('/', '')) == Locale.ITALIAN
        assert I18N.from(request('/', 'fr', null)) == Locale.FRENCH
        assert I18N.from(request('/de/', null, null)) == Locale.GERMAN
        // Neither request without a session changed the stored locale.
        assert attributes.locale == Locale.ITALIAN
    }

    @Test
    void aSemicolonEndsACodeAndAnUnlistedCodeIsNotTaken() {
        assert I18N.from(request('/xx/page')) == Locale.ENGLISH
        assert I18N.from(request('/ja;jsessionid=9')) == Locale.JAPANESE
    }
}
