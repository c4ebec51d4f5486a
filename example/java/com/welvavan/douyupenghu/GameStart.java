/*
 * Drives the example game as an interactive session. main starts the server, publishes its base
 * URL as a system property, and runs the single test through JUnitCore, so RobolectricTestRunner
 * builds GameApplication, which reads that property. The test launches GameActivity on a Phone and
 * then loops: it runs a command, lets time pass, and prints the top activity, screen text, any new
 * toast and the newly heard lines. It then writes a screenshot and reads the next command. The
 * process exit code follows the test result.
 */
package com.welvavan.douyupenghu;

import com.welvavan.stubserver.StubServer;
import com.welvavan.stubwechat.WeChatStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start: the example game under Robolectric with the stand-in server up. It prints what the top
 * screen shows and what the game heard, and writes target/screen.png after each step. Commands on
 * standard input: click NAME (an id name or a shown text), type NAME TEXT, back, wait MS, quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start();
        // Must be set before runClasses, because GameApplication.onCreate reads the property when
        // Robolectric creates the application.
        System.setProperty(GameApplication.SERVER_PROPERTY, server.baseUrl());
        System.out.println("stand-in server at " + server.baseUrl());
        Result r = JUnitCore.runClasses(GameStart.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        server.stop();
        // Exits with 1 if the test failed, after the traces are printed and the server is stopped.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        WeChatStandIn.install();
        phone.launch(GameActivity.class);
        // The 1001 in the name matches the apk id GameApplication sets. The file existing is taken
        // as a sign the SDK initialised.
        File db = Phone.app().getDatabasePath("Hlx_1001.db");
        System.out.println("SDK initialised: " + db + (db.exists() ? " exists" : " is missing"));
        File shot = new File("target/screen.png");
        // Both counters mark how much has already been printed; each pass prints only what lies
        // beyond them.
        int heard = 0;
        int toasts = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // The first pass acts as if wait 1500 had been typed, so the opening screen shows before
        // any input.
        String line = "wait 1500";
        while (line != null && !line.trim().equals("quit")) {
            // The limit of 3 keeps spaces in typed text: type name hello world splits into type,
            // name and hello world.
            String[] cmd = line.trim().split(" ", 3);
            try {
                switch (cmd[0]) {
                    case "click": phone.click(cmd[1]); break;
                    // type with no text sets the field to empty.
                    case "type": phone.type(cmd[1], cmd.length > 2 ? cmd[2] : ""); break;
                    case "back": phone.back(); break;
                    case "wait": break;
                    case "": break;
                    default: System.out.println("commands: click NAME | type NAME TEXT | back | wait MS | quit");
                }
                // A plain wait with no number throws on cmd[1] and a non-numeric one throws on
                // parsing; both are caught below. Any other command settles for 800 ms.
                phone.settle(cmd[0].equals("wait") ? Long.parseLong(cmd[1]) : 800);
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
            // top is null once every activity has finished and left the stack.
            if (phone.top() == null) {
                System.out.println("---- the game has closed");
                return;
            }
            System.out.println("---- top activity: " + phone.top().getClass().getName());
            System.out.print(phone.screen());
            if (ShadowToast.shownToastCount() != toasts) {
                // UIHelper.toast shows one Toast again with new text: the count tells each show
                toasts = ShadowToast.shownToastCount();
                System.out.println("---- toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (; heard < GameActivity.HEARD.size(); heard++) {
                System.out.println("---- game heard: " + GameActivity.HEARD.get(heard));
            }
            phone.screenshot(shot);
            System.out.println("---- screenshot: " + shot.getPath());
            System.out.print("> ");
            // At end of input readLine returns null, which ends the loop like quit.
            line = in.readLine();
        }
    }
}
