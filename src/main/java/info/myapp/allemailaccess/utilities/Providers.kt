/*
 * Holds a fixed, read-only catalogue of webmail providers and looks entries up by their numeric
 * id. Each entry pairs an id with two text labels, a login page address, a drawable resource and,
 * for some entries, a ProviderCountry. Lookup walks the list in declaration order, so the list's
 * order is also the order in which a search finds matches.
 */
package info.myapp.allemailaccess.utilities

import info.myapp.allemailaccess.R

/**
 * Ids are unique but not contiguous: 6, 8 to 12, 14 to 16 and other values are skipped. An id must
 * stay tied to its entry and not be reused, because findProviderById matches on this number. Only
 * some entries pass a ProviderCountry. Entry 2 passes DEFAULT explicitly, and the rest leave the
 * argument to EmailProvider's own handling. When adding an entry, pick an unused id, because the
 * lookup returns only the first match in list order.
 */
val providers = listOf(
    EmailProvider(0, "Gmail", "Gmail.com email - Google", "https://www.gmail.com", R.drawable.gmail),
    EmailProvider(1, "Yahoo Mail", "Yahoo.com email - Yahoo", "https://login.yahoo.com/",
        R.drawable.yahoo),
    EmailProvider(2, "AOL Mail", "Aol.com email", "https://mail.aol.com", R.drawable.aol,
        ProviderCountry.DEFAULT),
    EmailProvider(3, "Zoho", "Zoho.com email", "https://www.zoho.com/mail/login.html",
        R.drawable.zoho),
    EmailProvider(4, "Office 365", "Microsoft Office 365 email",
        "https://login.microsoftonline.com", R.drawable.office_365),
    EmailProvider(5, "Hush Mail", "Hush.com email", "https://m.hush.com",
        R.drawable.hush),
    EmailProvider(7, "Outlook/Hotmail", "Outlook/Hotmail/Live email",
        "https://mail.live.com/mobile/",
        R.drawable.hotmail),
    EmailProvider(13, "QQ Mail", "QQ/vip.qq/Doxmail - Chinese", "https://mail.qq.com",
        R.drawable.qq, ProviderCountry.CHINA),
    EmailProvider(17, "Inbox Mail", "Inbox.com email", "https://www.inbox.com/xm/login.aspx",
        R.drawable.inbox),
    EmailProvider(18, "At&T Webmail", "Att.com email", "https://loginprodx.att.net/commonLogin/igate_edam/controller.do?TAM_OP=login&USERNAME=unauthenticated&ERROR_CODE=0x00000000&ERROR_TEXT=HPDBA0521I%20%20%20Successful%20completion&METHOD=GET&URL=%2FFIM%2Fsps%2FATTidp%2Fsaml20%2Flogininitial%3FRequestBinding%3DHTTPPost%26PartnerId%3Dhttps%253A%252F%252Flogin.yahoo.com%252Fsaml%252F2.0%252Fatt%26.lang%3Den-US%26Target%3Dhttps%253A%252F%252Fwww.yahoo.com%252F%3Ftucd567%3Dw&REFERER=https%3A%2F%2Fwww.google.dk%2F&HOSTNAME=loginprodx.att.net&AUTHNLEVEL=&FAILREASON=&PROTOCOL=https&OLDSESSION=",
        R.drawable.attmail),
    EmailProvider(20, "Yandex Mail", "Yandex.com email", "https://mail.yandex.com/",
        R.drawable.yandex),
    EmailProvider(21, "GoDaddy", "Personalised GoDaddy email",
        "https://login.secureserver.net/?app=mmail",
        R.drawable.godaddy),
    EmailProvider(25, "Juno Mail", "Juno.com email",
        "https://webmail.juno.com/cgi-bin/login.cgi?login_type=mrich",
        R.drawable.juno),
    EmailProvider(31, "iiNet Mail", "iinet.net.au email - Australia",
        "https://webmail.iinet.net.au/index.php/mobile",
        R.drawable.iinet, ProviderCountry.AUSTRALIA),
    EmailProvider(38, "Rackspace Mail", "Rackspace.com email",
        "https://mobile.rackspace.com/mobile/", R.drawable.rackspace),
    EmailProvider(42, "BT Mail", "Bt.com email", "https://signin1.bt.com/login/emailloginform",
        R.drawable.bt),
    EmailProvider(43, "One Mail", "One.com email", "https://login.one.com/mail",
        R.drawable.onemail),
    EmailProvider(44, "Centrum Mail", "Centrum.cz email - Czech", "https://m-mail.centrum.cz/",
        R.drawable.centrum, ProviderCountry.CZECH),
    EmailProvider(45, "Sapo Mail", "Sapo.pt email - Portugese", "https://login.sapo.pt/",
        R.drawable.sapo, ProviderCountry.PORTUGAL),
    EmailProvider(46, "Online.nl Mail", "Online.nl email - Dutch", "https://webmail.online.nl/",
        R.drawable.online,
        ProviderCountry.NETHERLANDS),
    EmailProvider(50, "OptusZoo Mail", "Optusnet.com.au - Australia",
        "https://webmail.optusnet.com.au/index.php/mobile",
        R.drawable.opt, ProviderCountry.AUSTRALIA),
    EmailProvider(55, "au.com", "au.com - Japan", "https://connect.auone.jp/net/vwc/cca_lg_eu_nets/login?targeturl=https%3A%2F%2Fwww.au.com%2F&atloginseq=ON&atloginmode=ON&atltredir=ON",
        R.drawable.aucom),
    EmailProvider(57, "Daum mail", "mail.daum.net - Korea",
        "https://logins.daum.net/accounts/loginform.do?url=https%3A%2F%2Fmail.daum.net%2F",
        R.drawable.daum, ProviderCountry.KOREA),
    EmailProvider(61, "Proton mail", "protonmail.com - Korea",
        "https://account.protonvpn.com/login/",
        R.drawable.pro, ProviderCountry.KOREA),
    EmailProvider(64, "ProtonMail", "protonmail.com email", "https://mail.protonmail.com/login",
        R.drawable.protonmail),
    EmailProvider(65, "Tutanota", "tutanota.com email", "https://mail.tutanota.com/login",
        R.drawable.tutanota),
    EmailProvider(66, "Lycos", "lycos.com email", "https://www.mail.lycos.com/",
        R.drawable.lycos),
    EmailProvider(67, "Fastmail", "fastmail.com email", "https://www.fastmail.com/login/",
        R.drawable.fastmail),
    EmailProvider(68, "T-Online DE", "t-online.de email - German",
        "https://accounts.login.idm.telekom.com/oauth2/auth?client_id=10LIVESAM30000004901PORTAL00000000000000&state=b3a463b6a81f1a2d8c37d8e1176ef23f702b3083bd6a245983a69cfb03984ad7&claims=%7B%22id_token%22%3A%7B%22urn%3Atelekom.com%3Aall%22%3Anull%7D%7D&nonce=b3a463b6a81f1a2d8c37d8e1176ef23f702b3083bd6a245983a69cfb03984ad7&redirect_uri=https%3A%2F%2Flogin.t-online.de%2Fcallback&logout_uri=https%3A%2F%2Flogin.t-online.de%2Ftelekom_logout&display=popup&scope=openid&response_type=code",
        R.drawable.tonline, ProviderCountry.GERMANY),
    EmailProvider(69, "DSL 1&1", "1und1.de email - German", "https://www.1und1.de/login",
        R.drawable.dsl, ProviderCountry.GERMANY),
    EmailProvider(70, "vodafone.de", "vodafone.de email - German",
        "https://login.vodafonemail.de/",
        R.drawable.vodafone, ProviderCountry.GERMANY)
)

/**
 * Resolves an id to its catalogue entry by a linear scan, returning null when no entry has that
 * id. For example, 7 returns the seventh entry (index 6), while 6 returns null because no entry
 * uses it. Callers must handle the null result.
 */
fun findProviderById(id: Int): EmailProvider? {
    // firstOrNull stops at the first match, so if two entries ever shared an id, the later one
    // could never be found.
    return providers.firstOrNull {
        id == it.id
    }
}
