package com.melrolix.fmcc.ota;

import com.melrolix.mobile.URLEncoder;
import com.melrolix.mobile.Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.SplashScreen;
import org.netbeans.microedition.lcdui.WaitScreen;
import org.netbeans.microedition.util.SimpleCancellableTask;

public class Main extends MIDlet implements CommandListener {

    private Hashtable htable;
    private boolean midletPaused = false;
    private String netContent;

    private Command exitCommand1;
    private Command okCommand;
    private Command backCommand;
    private Command exitCommand;
    private Command screenCommand;
    private Command stopCommand;
    private Command itemCommand;
    private WaitScreen waitScreen1;
    private TextBox textBox;
    private Form form;
    private TextField userName;
    private TextField PassWord;
    private TextField enterpriseNo;
    private Alert alert;
    private WaitScreen waitScreen2;
    private SplashScreen splashScreen;
    private WaitScreen waitScreen;
    private Alert alert1;
    private Alert alert2;
    private Alert alertFailure;
    private List list;
    private SimpleCancellableTask task1;
    private Image image1;
    private SimpleCancellableTask task2;
    private Font font;
    private Ticker ticker;
    private SimpleCancellableTask task;
    private StringBuffer selectGroup = new StringBuffer();

    /**
     * The Main constructor.
     */
    public Main() {
    }

    /**
     * Initilizes the application.
     * It is called only once when the MIDlet is started. The method is called before the <code>startMIDlet</code> method.
     */
    private void initialize() {
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Started point.
     */
    public void startMIDlet() {
        switchDisplayable(null, getSplashScreen());
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
     */
    public void resumeMIDlet() {
    }

    /**
     * Switches a current displayable in a display. The <code>display</code> instance is taken from <code>getDisplay</code> method. This method is used by all actions in the design for switching displayable.
     * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        //显示登录界面
        if (displayable == form) {
            if (command == exitCommand) {
                exitMIDlet();
            } else if (command == screenCommand) {
                switchDisplayable(null, getWaitScreen());
            }
        } else if (displayable == list) {
            if (command == List.SELECT_COMMAND) {
                // selecting entries only toggles them; nothing else to do
            } else if (command == exitCommand1) {
                    exitMIDlet();
            } else if (command == itemCommand) {
                    switchDisplayable(null, getWaitScreen1());
            }
        } else if (displayable == splashScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
                    switchDisplayable(null, getForm());
            }
        } else if (displayable == textBox) {
            if (command == backCommand) {
                switchDisplayable(null, getList());
            } else if (command == okCommand) {
                  switchDisplayable(null, getWaitScreen2());
            }
        } else if (displayable == waitScreen) {
            if (command == WaitScreen.FAILURE_COMMAND) {
                switchDisplayable(getAlertFailure(), getForm());
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                switchDisplayable(null, getList());
            }
        } else if (displayable == waitScreen1) {
            if (command == WaitScreen.FAILURE_COMMAND) {
                switchDisplayable(getAlert(), getList());
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                switchDisplayable(null, getTextBox());
            }
        } else if (displayable == waitScreen2) {
            if (command == WaitScreen.FAILURE_COMMAND) {
                switchDisplayable(getAlert1(), getTextBox());
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                switchDisplayable(getAlert2(), getList());
            }
        }
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("退出", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of form component.
     * @return the initialized component instance
     */
    public Form getForm() {
        if (form == null) {
            form = new Form("移动办公助理", new Item[]{getUserName(), getPassWord(), getEnterpriseNo()});
            form.addCommand(getExitCommand());
            form.addCommand(getScreenCommand());
            form.setCommandListener(this);
        }
        return form;
    }

    /**
     * Returns an initiliazed instance of userName component.
     * @return the initialized component instance
     */
    public TextField getUserName() {
        if (userName == null) {
            userName = new TextField("用户名", "", 11, TextField.PHONENUMBER);
            userName.setLayout(ImageItem.LAYOUT_DEFAULT);
            userName.setInitialInputMode("UCB_BASIC_LATIN");
            userName.setPreferredSize(-1, -1);
        }
        return userName;
    }

    /**
     * Returns an initiliazed instance of PassWord component.
     * @return the initialized component instance
     */
    public TextField getPassWord() {
        if (PassWord == null) {
            PassWord = new TextField("密码", "", 8, TextField.PASSWORD);
            PassWord.setLayout(ImageItem.LAYOUT_DEFAULT);
        }
        return PassWord;
    }

    /**
     * Returns an initiliazed instance of screenCommand component.
     * @return the initialized component instance
     */
    public Command getScreenCommand() {
        if (screenCommand == null) {
            screenCommand = new Command("登录", Command.SCREEN, 0);
        }
        return screenCommand;
    }

    /**
     * Returns an initiliazed instance of splashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen getSplashScreen() {
        if (splashScreen == null) {
            splashScreen = new SplashScreen(getDisplay());
            splashScreen.setTitle("移动办公助理");
            splashScreen.setTicker(getTicker());
            splashScreen.setCommandListener(this);
            splashScreen.setFullScreenMode(true);
            splashScreen.setImage(getImage1());
            splashScreen.setText("");
            splashScreen.setTextFont(getFont());
            splashScreen.setTimeout(5000);
        }
        return splashScreen;
    }

    /**
     * Returns an initiliazed instance of image1 component.
     * @return the initialized component instance
     */
    public Image getImage1() {
        if (image1 == null) {
            try {
                image1 = Image.createImage("/url.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return image1;
    }

    /**
     * Returns an initiliazed instance of font component.
     * @return the initialized component instance
     */
    public Font getFont() {
        if (font == null) {
            font = Font.getDefaultFont();
        }
        return font;
    }

    /**
     * Returns an initiliazed instance of ticker component.
     * @return the initialized component instance
     */
    public Ticker getTicker() {
        if (ticker == null) {
            ticker = new Ticker("正在载入请稍候...");
        }
        return ticker;
    }

    /**
     * Returns an initiliazed instance of enterpriseNo component.
     * @return the initialized component instance
     */
    public TextField getEnterpriseNo() {
        if (enterpriseNo == null) {
            enterpriseNo = new TextField("企业编号", null, 11, TextField.NUMERIC);
            enterpriseNo.setLayout(ImageItem.LAYOUT_DEFAULT);
        }
        return enterpriseNo;
    }

    /**
     * Returns an initiliazed instance of waitScreen component.
     * @return the initialized component instance
     */
    public WaitScreen getWaitScreen() {
        if (waitScreen == null) {
            waitScreen = new WaitScreen(getDisplay());
            waitScreen.setTitle("加载通信录");
            waitScreen.setCommandListener(this);
            waitScreen.setFullScreenMode(true);
            waitScreen.setText("正在加载通信录请稍候...");
            waitScreen.setTask(getTask());
        }
        return waitScreen;
    }

    /**
     * Returns an initiliazed instance of alertFailure component.
     * @return the initialized component instance
     */
    public Alert getAlertFailure() {
        if (alertFailure == null) {
            alertFailure = new Alert("登录失败", "输入的用户名或密码或企业编号错误", null, null);
            alertFailure.setTimeout(Alert.FOREVER);
        }
        return alertFailure;
    }

    /**
     * Returns an initiliazed instance of task component.
     * @return the initialized component instance
     */
    public SimpleCancellableTask getTask() {
        if (task == null) {
            task = new SimpleCancellableTask();
            task.setExecutable(new org.netbeans.microedition.util.Executable() {

                public void execute() throws Exception {
                    login();
                }
            });
        }
        return task;
    }

    /**
     * Returns an initiliazed instance of stopCommand component.
     * @return the initialized component instance
     */
    public Command getStopCommand() {
        if (stopCommand == null) {
            stopCommand = new Command("Stop", Command.STOP, 0);
        }
        return stopCommand;
    }

    /**
     * Returns an initiliazed instance of list component.
     * @return the initialized component instance
     */
    public List getList() {
        if (list == null) {
            list = new List("通信录", Choice.MULTIPLE);
            list.addCommand(getItemCommand());
            list.addCommand(getExitCommand1());
            list.setCommandListener(this);
            list.setSelectedFlags(new boolean[0]);
            Vector listVector = Util.StrList(netContent, '|');
            loadListItem(list, listVector);
        }
        return list;
    }

    /**
     * Action for the selected list element; currently does nothing.
     */
    public void listAction() {
    }

    /**
     * Returns an initiliazed instance of itemCommand component.
     * @return the initialized component instance
     */
    public Command getItemCommand() {
        if (itemCommand == null) {
            itemCommand = new Command("选择组", Command.ITEM, 0);
        }
        return itemCommand;
    }

    /**
     * Returns an initiliazed instance of textBox component.
     * @return the initialized component instance
     */
    public TextBox getTextBox() {
        if (textBox == null) {
            textBox = new TextBox("短信内容", null, 100, TextField.ANY);
            textBox.addCommand(getBackCommand());
            textBox.addCommand(getOkCommand());
            textBox.setCommandListener(this);
        }
        return textBox;
    }

    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("后退", Command.BACK, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of exitCommand1 component.
     * @return the initialized component instance
     */
    public Command getExitCommand1() {
        if (exitCommand1 == null) {
            exitCommand1 = new Command("退出", Command.EXIT, 0);
        }
        return exitCommand1;
    }

    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("发送", Command.OK, 0);
        }
        return okCommand;
    }

    /**
     * Returns an initiliazed instance of waitScreen1 component.
     * @return the initialized component instance
     */
    public WaitScreen getWaitScreen1() {
        if (waitScreen1 == null) {
            waitScreen1 = new WaitScreen(getDisplay());
            waitScreen1.setTitle("加载短信编辑界面...");
            waitScreen1.setCommandListener(this);
            waitScreen1.setFullScreenMode(true);
            waitScreen1.setText("");
            waitScreen1.setTask(getTask1());
        }
        return waitScreen1;
    }

    /**
     * This method should return an instance of task1 component.
     * @return the instance of task1 component
     */
    public SimpleCancellableTask getTask1() {
        if (task1 == null) {
            task1 = new SimpleCancellableTask();
            task1.setExecutable(new org.netbeans.microedition.util.Executable() {

                public void execute() throws Exception {
                    getSelectedItems();
                }
            });
        }
        return task1;
    }

    /**
     * This method should return an instance of task2 component.
     * @return the instance of task2 component
     */
    public SimpleCancellableTask getTask2() {
        if (task2 == null) {
            task2 = new SimpleCancellableTask();
            task2.setExecutable(new org.netbeans.microedition.util.Executable() {

                public void execute() throws Exception {
                    sendSMS();
                }
            });
        }
        return task2;
    }

    /**
     * Returns an initiliazed instance of alert component.
     * @return the initialized component instance
     */
    public Alert getAlert() {
        if (alert == null) {
            alert = new Alert("选择分组错误！", "请选择分组！", null, null);
            alert.setTimeout(Alert.FOREVER);
        }
        return alert;
    }

    /**
     * Returns an initiliazed instance of waitScreen2 component.
     * @return the initialized component instance
     */
    public WaitScreen getWaitScreen2() {
        if (waitScreen2 == null) {
            waitScreen2 = new WaitScreen(getDisplay());
            waitScreen2.setTitle("发送信息");
            waitScreen2.setCommandListener(this);
            waitScreen2.setFullScreenMode(true);
            waitScreen2.setText("正在发送信息请稍候...");
            waitScreen2.setTask(getTask2());
        }
        return waitScreen2;
    }

    /**
     * Returns an initiliazed instance of alert1 component.
     * @return the initialized component instance
     */
    public Alert getAlert1() {
        if (alert1 == null) {
            alert1 = new Alert("发送失败！", "发送失败！请检查你选择的分组或者输入的内容！", null, null);
            alert1.setTimeout(Alert.FOREVER);
        }
        return alert1;
    }

    /**
     * Returns an initiliazed instance of alert2 component.
     * @return the initialized component instance
     */
    public Alert getAlert2() {
        if (alert2 == null) {
            alert2 = new Alert("发送成功！", "发送成功！", null, null);
            alert2.setTimeout(5000);
        }
        return alert2;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        midletPaused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }

    private void login() throws Exception {
        String url = "http://gateway.example/fmccweb/fmccota/login.do?" + "id=" + getUserName().getString() + "&passwd=" + URLEncoder.encode(getPassWord().getString(), "UTF-8") + "&eid=" + getEnterpriseNo().getString();

        htable = new Hashtable();
        messageSend(url);
    }

    private void messageSend(String url) throws Exception {
        netContent = "";
        DataInputStream din = null;
        HttpConnection hc = (HttpConnection) Connector.open(url);
        if (hc.getResponseCode() != HttpConnection.HTTP_OK) {
            hc.close();
            throw new Exception("Connection failed");
        }

        try {
            din = hc.openDataInputStream();
            System.out.println(":::: " + din);
            netContent = din.readUTF();
            System.out.println(":::: " + netContent);
            if (netContent.equals("failed") || netContent.equals("发送失败!")) {
                throw new Exception("login failed");
            }

        } catch (IOException ioe) {
            throw ioe;
        } finally {
            if (din != null) {
                din.close();
            }
            hc.close();
        }
    }

    private void loadListItem(List addList, Vector dataVector) {
        for (int i = 0; i < dataVector.size(); i++) {
            String subStr = dataVector.elementAt(i).toString();
            if (subStr.indexOf(";") >= 0) {
                Vector subvector = Util.StrList(subStr, ';');
                for (int j = 0; j < subvector.size(); j++) {
                    String ItemStr = subvector.elementAt(j).toString();
                    Vector items = Util.StrList(ItemStr, ',');
                    if (items != null && items.size() > 0) {
                        String itemName = items.elementAt(1).toString();
                        String itemKey = items.elementAt(0).toString();
                        htable.put(itemName, itemKey);
                        addList.append(itemName, null);

                    }
                }
            }
        }
    }

    private void sendSMS() throws Exception {
        
        String smsContent = getTextBox().getString();
     
        if (smsContent.equals("")) {
            throw new Exception("please write message content!");
        }
        String url = "http://gateway.example/fmccweb/fmccota/codeMsg.do?" + "username=" + getUserName().getString().trim() + "&eid=" + getEnterpriseNo().getString() + "&sendGroups=" + selectGroup.toString() + "&sendSmsContent=" + URLEncoder.encode(textBox.getString(), "UTF-8");
        
        System.out.println(url);
        messageSend(url);
        textBox.setString("");
        resetList();
    }

    private void getSelectedItems() throws Exception {
        selectGroup = new StringBuffer();
        boolean ismain = false;
        for (int i = 0; i < list.size(); i++) {
            String itemtext = list.getString(i);
            String itemvalue = htable.get(itemtext).toString();
            if (itemvalue.equals("1")) {
                ismain = false;
            }
            if (list.isSelected(i)) {
                if (itemvalue.equals("0") || itemvalue.equals("1")) {
                    ismain = true;
                    selectGroup.append(itemvalue + ",");
                    
                }
                if (!ismain) {
                    selectGroup.append(itemvalue + ",");
                }
            }
        }
        // drop the trailing separator
        if (selectGroup.length() > 0) {
            selectGroup.deleteCharAt(selectGroup.length() - 1);
        }
        if(selectGroup.toString().equals("")){
            throw new Exception("please select group!");
        }
        System.out.println(selectGroup);
    }
    private void resetList() throws Exception{
        for (int i = 0; i < list.size(); i++) {
            list.setSelectedIndex(i, false);
        }
    }
}
