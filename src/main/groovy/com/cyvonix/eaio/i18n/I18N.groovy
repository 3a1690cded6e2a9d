/*
 * Picks a request's Locale by trying the URI path, then the lang parameter, then the session's
 * stored 'locale', falling back to English. A locale found in the path or the parameter is written
 * back to an existing session, so later requests without one reuse it.
 */
package com.cyvonix.eaio.i18n

import java.util.regex.Pattern

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpSession

class I18N {
    /**
     * Matches a slash, a listed two-letter code, then a slash, semicolon or end. For "/de/index",
     * group 1 is "de".
     */
    static Pattern ISO_639_1 = ~"/(zu|zh|za|za|yo|yi|xh|wo|wa|vo|vi|ve|uz|ur|uk|ug|ug|ty|tw|tt|ts|tr|to|tn|tl|tk|ti|th|tg|te|ta|sw|sv|su|st|ss|sr|sq|so|sn|sm|sl|sk|si|si|sg|se|sd|sc|sa|rw|ru|ro|ro|ro|rn|rm|qu|pt|ps|ps|pl|pi|pa|pa|os|os|or|om|oj|oc|ny|ny|ny|nv|nv|nr|nr|no|nn|nn|nl|nl|ng|ne|nd|nd|nb|nb|na|my|mt|ms|mr|mn|ml|mk|mi|mh|mg|lv|lu|lt|lo|ln|li|li|li|lg|lb|lb|la|ky|ky|kw|kv|ku|ks|kr|ko|kn|km|kl|kl|kk|kj|kj|ki|ki|kg|ka|jv|ja|iu|it|is|io|ik|ii|ii|ig|ie|ie|id|ia|hz|hy|hu|ht|ht|hr|ho|hi|he|ha|gv|gu|gn|gl|gd|gd|ga|fy|fr|fo|fj|fi|ff|fa|eu|et|es|es|eo|en|el|ee|dz|dv|dv|dv|de|da|cy|cv|cu|cu|cu|cu|cu|cs|cr|co|ch|ce|ca|ca|bs|br|bo|bn|bm|bi|bh|bg|be|ba|az|ay|av|as|ar|an|am|ak|af|ae|ab|aa)(?:/|;|\$)"

    // Locale from the URI path, then the lang parameter, then the session, else English.
    static Locale from(HttpServletRequest request) {
        // Passing false means no session is created, so on a request without one nothing is
        // stored.
        HttpSession session = request.getSession(false)

        return {
            // The match can sit anywhere in the URI, since the matcher's truth value comes from
            // find.
            def matcher = (request?.requestURI ?: '') =~ ISO_639_1
            if (matcher) {
                Locale out = new Locale(matcher[0][1])
                session?.setAttribute('locale', out)
                return out
            }
        }.call() ?: {
            String lang = request.getParameter('lang')
            if (lang) {
                Locale out = new Locale(lang)
                session?.setAttribute('locale', out)
                return out
            }
        }.call() ?: session?.getAttribute('locale') ?: Locale.ENGLISH
    }
}
