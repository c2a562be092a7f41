package com.talrolia.xmpp;

import com.talrolia.notifier.setup;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/* The server's chat bot: ChatServer logs in as prefs beevoip against Prosody; a chat opened by
   operatore@pbx.example is kept, and what the supervisor writes to the bot is relayed to it. */
public class ChatServerTest {

    static final int PORTA = 5222;
    static File prosody;

    // Prosody as .ci/run starts it; started here (stubs/prosody/start.sh, own data folder) when it is not running
    static File avviaProsody() throws Exception {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORTA), 1000);
            return null;
        } catch (Exception e) {
            File dati = Files.createTempDirectory("prosody").toFile();
            new ProcessBuilder("stubs/prosody/start.sh", dati.getPath()).inheritIO().start().waitFor();
            return dati;
        }
    }

    static void fermaProsody(File dati) throws Exception {
        if (dati != null) {
            String pid = new String(Files.readAllBytes(new File(dati, "prosody.pid").toPath())).trim();
            new ProcessBuilder("kill", pid).start().waitFor();
            new ProcessBuilder("rm", "-rf", dati.getPath()).start().waitFor();
        }
    }

    @BeforeClass
    public static void avvia() throws Exception {
        prosody = avviaProsody();
    }

    @AfterClass
    public static void ferma() throws Exception {
        fermaProsody(prosody);
    }

    @Test(timeout = 60000)
    public void s1_botInoltraAlOperatore() throws Exception {
        setup.prefs.prefs.put("ServerXmpp", "127.0.0.1");
        setup.prefs.prefs.putInt("PortaXmpp", PORTA);
        XmppManager bot = new ChatServer(setup.prefs.prefs.get("beevoip", "beevoip"), setup.prefs.prefs.get("passbeevoip", "beevoip"), "").login();
        XMPPConnection operatore = connetti("operatore", "pbx.example");
        XMPPConnection supervisore = connetti("supervisore", "pbx.local");
        try {
            assertEquals("beevoip@pbx.local/Asterisk", bot.getconnection().getUser());
            final List<String> ricevuti = new CopyOnWriteArrayList<String>();
            Chat c = operatore.getChatManager().createChat("beevoip@pbx.local", (chat, m) -> {
                if (m.getBody() != null) {
                    ricevuti.add(m.getBody());
                }
            });
            c.sendMessage("operatore in linea");
            for (int i = 0; i < 100 && bot.getmapchatserver().get("operatore@pbx.example") == null; i++) {
                Thread.sleep(100);
            }
            assertTrue(bot.getmapchatserver().containsKey("operatore@pbx.example"));
            supervisore.getChatManager().createChat("beevoip@pbx.local", null).sendMessage("richiamare il cliente Rossi");
            for (int i = 0; i < 100 && ricevuti.isEmpty(); i++) {
                Thread.sleep(100);
            }
            if (ricevuti.isEmpty()) {
                fail("no relay to operatore");
            }
            assertEquals("richiamare il cliente Rossi", ricevuti.get(0));
        } finally {
            operatore.disconnect();
            supervisore.disconnect();
            bot.getconnection().disconnect();
        }
    }

    static XMPPConnection connetti(String utente, String dominio) throws Exception {
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", PORTA, dominio));
        c.connect();
        c.login(utente, utente, "test");
        return c;
    }
}
