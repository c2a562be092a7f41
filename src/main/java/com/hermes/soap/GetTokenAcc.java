package com.hermes.soap;

/**
 * Token dell'account Zimbra per le richieste del controllo posta:
 * il token, "soap:Client"/"soap:Server" se Zimbra risponde con un fault, null se non risponde.
 */
public class GetTokenAcc {

    public GetTokenAcc() {
    }

    public String risultato(String account, String password, String ipzimbra, String portazimbra) {
        return new CheckZimbra(account, password, ipzimbra, portazimbra).getCheck();
    }
}
