/*
 * Holds the program's UI strings as public mutable fields, set to English by default, which other
 * code reads directly. The constructor also fills prefixint by passing the JVM's user.country
 * property to InternationalPrefix. setLanguage switches most strings to Italian when given exactly
 * "Italiano", and any other argument leaves every field unchanged.
 */
package com.talrolia.notifier;

public class LanguageBlf {

    /**
     * Each field keeps its English initializer unless setLanguage reassigns it, so code that reads
     * a field before setLanguage runs sees the English text.
     */
    public String Missed = "Missed";

    public String Made = "Made";

    public String Received = "Received";

    public String CDR = "Call Detail Recording";

    public String Call = "Call";

    public String Move = "Drag & Move";

    public String Resize = "Drag & Resize";

    public String Close = "Close";

    public String Save = "Save";

    public String Clear = "Clear";

    public String Settings = "General Settings";

    public String SwitchPanel = "Switch Panel";

    public String SettingsManager = "Asterisk Preferences";

    public String SettingsNotificatore = "Notification Preferences";

    public String SettingsAccount = "Account Settings";

    public String SetBlfLabel = "Set Blf Labels";

    public String BLFsPanel = "BLF's Panel";

    public String Resetposition = "Reset position";

    public String Exit = "Exit";

    public String IpAsterisk = "Asterisk ip:";

    public String UserManager = "Manager username:";

    public String PasswordManager = "Manager password:";

    public String Extension = "Extension:";

    public String Context = "Context:";

    public String Prefix = "Prefix:";

    public String EnablePopup = "Enable Popup:";

    public String BlfPosition = "Blf Position:";

    public String LanguageSett = "Language:";

    public String popExternal = "external";

    public String popInternal = "internal";

    /**
     * help and Help, further down, are separate fields with the same English text. setLanguage
     * gives them different Italian words (Guida and Aiuto), so use the field the caller expects.
     */
    public String help = "Help";

    public String result = "No result found!";

    public String international = "International prefix:";

    public String SettingsXmpp = "XMPP Settings";

    public String UsersXmpp = "Add User Xmpp ";

    public String saveblf = "Save blf fields";

    public String BlfVertical = "Vertical layout";

    public String BLFsPanelOriz = "Orizontal layout";

    /**
     * Has no initializer. It is set only in the constructor from intprefix, and setLanguage never
     * touches it.
     */
    public String prefixint;

    public String PortAsterisk = "Manager Port:";

    public String PrefixFax = "Prefix Fax:";

    public String TentFax = "Many Attempts Fax:";

    public String Voicemail = "Voice Mail:";

    public String Gestionvision = "Server Mode:";

    /**
     * setLanguage reassigns neither Realpickup nor AccountCode, so both keep their English text
     * whatever language is chosen.
     */
    public String Realpickup = "Pickup:";

    public String Autocrm = "Open on answer:";

    public String ConnCrm = "Crm url connection:";

    public String AccountCode = "Accountcode:";

    public String TipoTelefonolab = " Telephone Type:";

    public String UserPhonelab = "Telephone User:";

    public String PassPhonelab = "Password Telephone:";

    public String EnablePhone = "Enable Telephone Functions:";

    public String TestPhone = "Try Telephone Connect:";

    public String SettingsLogin = "Log-in Information";

    public String Chat = "Chat";

    /**
     * The trailing space is part of the value and is kept in the Italian text too, so anything
     * appended to it is set apart by that space.
     */
    public String Chatroom = "Invite in the room: ";

    public String Associazione = "Change label";

    public String Unavailable = "Unavailable";

    public String Available = "Available";

    public String Away = "Away";

    public String Away_along = "Away long";

    public String Offline = "Offline";
    
    public String EnablePopupMail = "Enable Popup Mail:";
    
    public String EnableAudioNot = "Enable Popup Audio Mail:";
    
    public String EnableRecNot = "Send audio recording of the call with an email:";
    
    public String EnableVideoCamp = "Enable Video Ring:";
    
    public String ApriPorta = "Openport Extension:";
    
    public String EnableParkPublic = "Meeting from public parking:";
    
    public String Note = "Create Agenda Note";
    
    public String InsApp = "Account to create appointments";
    
    public String SortBlf = "Sort panel by organization:";
    
    public String Licence= "Licence";
    
    public String singloperator= "Unique Operator:";
    
    public String Version = "Version: ";
    
    public String lineoperator= "Operator's Lines:";
    
    public String campiblf= "BLFs' Fileds:";
    
    public String queue= "Monitoring Queue:";
    
    public String Help = "Help";
    
    public String chatsendtext = "Chat ENTER/CTRL+ENTER:";
    
    public String Pref = "PREFERENCES";
    
    public String RoomChat = "New Chat Room";
    
    public String att = "Control username and password, There is an error!";
    
    public String attenz = "Attention!";
    
    public String Date = "Date";
    
    public String Duration = "Duration";
    
    public String Name = "Name";
    
    public String Number = "Number";
    
    public String List_account = "List Account";
    
    public String Colors = "Colors";
    
    public String Imp_colors = "Colors settings";

    public String FaxHeader = "Fax Header:";
    
    /**
     * Field initializers run before the constructor body, so intprefix is already built when the
     * constructor calls getPhone on it.
     */
    private final InternationalPrefix intprefix = new InternationalPrefix();

    public LanguageBlf() {
        // System.getProperty returns null when user.country is not set, and the value is passed to
        // getPhone without a check.
        this.prefixint = this.intprefix.getPhone(System.getProperty(
            "user.country"
        ));
    }

    /**
     * language must be non-null, because equals is called on it. The match is exact and
     * case-sensitive, so "italiano" leaves the English strings in place. There is no English
     * branch: once Italian has been applied, calling this again with another value does not bring
     * back the defaults, and only a fresh LanguageBlf starts from English again.
     */
    public void setLanguage(String language) {
        if (language.equals("Italiano")) {
            // Date, Duration, Name and Number have no trailing colon, while most other fields end
            // with ':' in both languages; keep the same suffix when changing a translation.
            Date = "Data";
            Duration = "Durata";
            Name = "Nome";
            Number = "Numero";
            List_account = "Lista Account Email";
            Colors = "Colori";
            Imp_colors = "Impostazione colore";
            Licence= "Licenza";
            Version = "Versione: "; 
            Help = "Aiuto";
            Exit = "Uscita";
            InsApp = "Account creatore di appuntamenti";
            EnableParkPublic = "Conferenza da parcheggio pubblico:";
            RoomChat = "Crea Stanza CHAT";
            SortBlf = "Ordina pannello per organizzazione:";
            Note = "Crea Agenda Note";
            Pref = "PREFERENZE";
            // Some assignments use this. and others do not; both forms write the same instance
            // field.
            this.Autocrm = "Apri su risposta:";
            this.ConnCrm = "Url di connessione al CRM: ";
            singloperator= "Operatore unico:";
            lineoperator= "Linee Operatore:";
            campiblf= "Campi BLFs:";
            queue= "Monitoraggio Code:";
            chatsendtext = "Chat a capo ENTER/CTRL+ENTER:";
            ApriPorta= "Estensione Apriporta:";
            EnableVideoCamp = "Abilita Video Campanello:";
            EnableRecNot = "Invia registrazione audio della chiamata via email:";
            EnableAudioNot = "Abilita notifica audio email:";
            EnablePopupMail = "Abilita popup di email:";
            // Chat, Offline, IpAsterisk and Note are given text equal to their English defaults,
            // so these assignments change nothing visible.
            Chat = "Chat";
            Unavailable = "Non Disponibile";
            Available = "Disponibile";
            Away = "Assente";
            Away_along = "Assente da molto";
            Offline = "Offline";
            Associazione = "Cambia Etichetta";
            Chatroom = "Invita in stanza: ";
            SettingsLogin = "Credenziali di accesso alla Chat";
            TipoTelefonolab = "Tipo Telefono:";
            UserPhonelab = "Utente Telefono:";
            Gestionvision = "Gestione Server:";
            PortAsterisk = "Porta Manager: ";
            PrefixFax = "Prefisso Fax: ";
            TentFax = "Numero Tentativi Fax: ";
            Voicemail = "Casella Vocale:";
            PassPhonelab = "Password Telefono:";
            EnablePhone = "Abilita Funzioni Telefono:";
            TestPhone = "Testa Connessione Telefono:";
            this.Missed = "Perse";
            this.Made = "Effettuate";
            this.Received = "Ricevute";
            this.CDR = "Dettaglio Chiamate";
            this.Call = "Chiama";
            this.Move = "Tieni premuto e sposta";
            this.Resize = "Tieni premuto e ridimensiona";
            this.Close = "Chiudi";
            this.Save = "Salva";
            this.Clear = "Pulisci";
            this.Settings = "Impostazioni Generali";
            this.SwitchPanel = "Cambia Pannello";
            this.SettingsManager = "Impostazioni Asterisk";
            this.SettingsNotificatore = "Impostazioni Notificatore";
            this.SettingsAccount = "Impostazioni Account";
            this.SetBlfLabel = "Imposta Pannello BLF";
            this.BLFsPanel = "Pannello BLF";
            this.Resetposition = "Ripristina posizione iniziale del pannello";
            // Exit was already given this same value earlier in this branch, so the second
            // assignment has no effect.
            this.Exit = "Uscita";
            this.IpAsterisk = "Asterisk ip:";
            this.UserManager = "Utente Manager:";
            this.PasswordManager = "Password Manager:";
            this.Extension = "Interno:";
            this.Context = "Contesto:";
            this.Prefix = "Prefisso:";
            this.EnablePopup = "Abilita popup sulla chiamata:";
            this.BlfPosition = "Posizione BLF:";
            this.LanguageSett = "Linguaggio:";
            this.popExternal = "esterna";
            this.popInternal = "interna";
            this.help = "Guida";
            this.result = "Nessun risultato trovato!";
            this.international = "Prefisso internazionale:";
            this.SettingsXmpp = "Impostazioni XMPP";
            this.UsersXmpp = "Aggiungi utente chat";
            this.saveblf = "Salva campi blf";
            this.BlfVertical = "Orientamento verticale";
            this.BLFsPanelOriz = "Orientamento orizzontale";
            this.att = "Verifica le credenziali nome utente o passaword sbagliate!";
            this.attenz = "Attenzione!";
            // A field added to the class stays English after setLanguage("Italiano") unless a
            // matching assignment is also added in this branch.
            this.FaxHeader = "Intestazione FAX:";
        }
    }
}
