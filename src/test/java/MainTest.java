/*
 * Drives the MIDlet end to end in a headless MicroEmulator, with its HTTP traffic sent to a local
 * gateway server through the JVM's proxy properties. startGateway runs once before all tests; each
 * test then builds a fresh Main through start, which sets up the emulator on first use, steers it
 * with press, and uses await to poll until the expected screen shows. The helpers build on one
 * another: loginForm dismisses the splash, login fills and submits the form, and choose ticks
 * groups on the list that follows. Proxy properties are JVM-wide, so any test that changes them
 * must put them back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrolix.fmcc.ota.Main;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.netbeans.microedition.lcdui.SplashScreen;

/** The jobs of the MIDlet, run headless in MicroEmulator against the gateway stand-in. */
public class MainTest {

    /**
     * Bound to an ephemeral port; its address is read back for the proxy port, both here and when
     * a test restores the port after redirecting traffic.
     */
    private static HttpServer gateway;
    private static boolean emulatorStarted;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = Gateway.start(0);
        // Java's URL connections send every http request to this proxy, so the app's requests for
        // the gateway host reach the local server, which dispatches on the path alone.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
    }

    /** Sets up the headless emulator, once a JVM: its state is static. */
    private static synchronized void startEmulator() throws IOException {
        if (emulatorStarted) {
            return;
        }
        // Set before the setup runs, so a setup that throws is not retried by later calls.
        emulatorStarted = true;
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            // Resources such as images come from the test classpath, which is what lets
            // Util.getImage find them in UtilTest.
            public InputStream getResourceAsStream(String name) {
                return MainTest.class.getResourceAsStream(name);
            }

            // Refuses every platform request, so no URL the app hands to the platform is opened.
            public boolean platformRequest(String url) {
                return false;
            }
        };
        // Loads the J2SE device from the default descriptor location with the test class loader
        // and makes it the emulator's device.
        new Common(context).setDevice(DeviceImpl.create(context, MainTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop(0);
    }

    /** Starts a new MIDlet as the emulator does. */
    static Main start() throws Exception {
        startEmulator();
        // Clears any MIDlet context an earlier start left on this thread before a new Main is
        // constructed.
        MIDletBridge.setThreadMIDletContext(null);
        Main main = new Main();
        // Goes through the emulator's MIDlet access, as the launcher would, so startApp runs under
        // the emulator.
        MIDletBridge.getMIDletAccess(main).startApp();
        return main;
    }

    /** Waits for a displayable of that type and title to be current. */
    private static Displayable await(Main main, Class type, String title) throws InterruptedException {
        // Polls every 20 ms for up to 15 s; once the deadline passes, the assertion fails and
        // names the awaited title instead of letting the test hang.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Displayable current = main.getDisplay().getCurrent();
            if (type.isInstance(current) && title.equals(current.getTitle())) {
                return current;
            }
            assertTrue("waited for " + title, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Invokes a command on the current displayable, as a soft key does. */
    private static void press(Main main, Command command) {
        // Dispatches straight into the display's command handling, with the current displayable as
        // the source, so the command reaches whatever listener that screen has.
        MIDletBridge.getMIDletAccess(main).getDisplayAccess().commandAction(command, main.getDisplay().getCurrent());
    }

    /** Starts the MIDlet and dismisses the splash. */
    private static Main loginForm() throws Exception {
        Main main = start();
        await(main, SplashScreen.class, "移动办公助理");
        // Dismisses at once rather than waiting out the splash timeout; splashGivesWayToLoginForm
        // waits for the timeout instead.
        press(main, SplashScreen.DISMISS_COMMAND);
        await(main, Form.class, "移动办公助理");
        return main;
    }

    /** Submits the login form. */
    private static Main login(String password) throws Exception {
        Main main = loginForm();
        main.getUserName().setString("13800138000");
        main.getPassWord().setString(password);
        main.getEnterpriseNo().setString("1001");
        press(main, main.getScreenCommand());
        return main;
    }

    /** Logs in, ticks the groups at those indices and chooses them. */
    private static Main choose(int... ticked) throws Exception {
        // The '&' in the password survives only if the app percent-encodes it, because the gateway
        // splits the query string on '&' before decoding; a raw '&' would make the login fail.
        Main main = login("ab&12");
        List list = (List) await(main, List.class, "通信录");
        for (int i = 0; i < ticked.length; i++) {
            // Adds each index to the selection; with no indices, nothing is ticked.
            list.setSelectedIndex(ticked[i], true);
        }
        press(main, main.getItemCommand());
        return main;
    }

    @Test
    public void splashGivesWayToLoginForm() throws Exception {
        Main main = start();
        await(main, SplashScreen.class, "移动办公助理");
        Form form = (Form) await(main, Form.class, "移动办公助理");
        assertEquals("用户名", form.get(0).getLabel());
        assertEquals("密码", form.get(1).getLabel());
        assertEquals("企业编号", form.get(2).getLabel());
    }

    @Test
    public void loginListsTheEnterprisesGroups() throws Exception {
        List list = (List) await(login("ab&12"), List.class, "通信录");
        String[] groups = {"公司领导", "总经理室", "办公室", "全体员工", "销售部", "技术部", "财务部"};
        assertEquals(groups.length, list.size());
        for (int i = 0; i < groups.length; i++) {
            assertEquals(groups[i], list.getString(i));
        }
    }

    @Test
    public void wrongPasswordOrAnUnreadableReplyAlertsAndGoesBackToLoginForm() throws Exception {
        Main main = login("wrong");
        await(main, Alert.class, "登录失败");
        press(main, Alert.DISMISS_COMMAND);
        await(main, Form.class, "移动办公助理");
        // A second server answers 200 with no body (-1), so the app reads an empty reply instead
        // of a writeUTF string.
        HttpServer emptyReplies = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        emptyReplies.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        emptyReplies.start();
        // Redirects the next login's requests to that server; the finally block puts the gateway
        // port back, since the property is JVM-wide and later tests depend on it.
        System.setProperty("http.proxyPort", String.valueOf(emptyReplies.getAddress().getPort()));
        try {
            await(login("ab&12"), Alert.class, "登录失败");
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
            emptyReplies.stop(0);
        }
    }

    @Test
    public void choosingGroupsOpensTheTextBox() throws Exception {
        await(choose(4, 5), TextBox.class, "短信内容");
    }

    @Test
    public void choosingNoGroupAlertsAndGoesBackToList() throws Exception {
        Main main = choose();
        await(main, Alert.class, "选择分组错误！");
        press(main, Alert.DISMISS_COMMAND);
        await(main, List.class, "通信录");
    }

    @Test
    public void sendingSendsTheTextToTheChosenGroupsAndClearsTheChoice() throws Exception {
        Main main = choose(4, 5);
        TextBox textBox = (TextBox) await(main, TextBox.class, "短信内容");
        // The space, '&' and '%' must all pass unchanged through the app's form encoding and the
        // gateway's decoding for the printed text to match.
        textBox.setString("明天 9:00 开会 & 100%");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The gateway runs in this JVM and prints each accepted send to System.out, so capturing
        // that output shows what reached the server; UTF-8 keeps the Chinese text comparable.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            press(main, main.getOkCommand());
            await(main, Alert.class, "发送成功！");
        } finally {
            System.setOut(out);
        }
        // 21 and 22 are the ids that the gateway's data gives to list rows 4 and 5.
        assertTrue(printed.toString("UTF-8").contains("send to groups 21,22 of enterprise 1001: 明天 9:00 开会 & 100%\n"));
        press(main, Alert.DISMISS_COMMAND);
        List list = (List) await(main, List.class, "通信录");
        for (int i = 0; i < list.size(); i++) {
            assertFalse(list.isSelected(i));
        }
        // The same TextBox instance is checked, so this shows the text was cleared after the
        // successful send.
        assertEquals("", textBox.getString());
    }

    @Test
    public void sendingAnEmptyTextAlertsAndGoesBackToTextBoxWhichGoesBackToList() throws Exception {
        Main main = choose(4);
        await(main, TextBox.class, "短信内容");
        // No text was typed, so the send must end in the failure alert and then return to the text
        // box.
        press(main, main.getOkCommand());
        await(main, Alert.class, "发送失败！");
        press(main, Alert.DISMISS_COMMAND);
        await(main, TextBox.class, "短信内容");
        press(main, main.getBackCommand());
        await(main, List.class, "通信录");
    }

    @Test
    public void exitEndsTheMidletFromLoginFormAndFromList() throws Exception {
        Main main = loginForm();
        press(main, main.getExitCommand());
        // A null context shows that the exit command ended the MIDlet.
        assertNull(MIDletBridge.getMIDletContext(main));
        main = login("ab&12");
        await(main, List.class, "通信录");
        // The list has its own exit command, separate from the login form's.
        press(main, main.getExitCommand1());
        assertNull(MIDletBridge.getMIDletContext(main));
    }
}
