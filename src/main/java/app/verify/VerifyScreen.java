/*
 * Shows a form with the chosen item, its price and how it is obtained, and runs a networked
 * verification through VerifyCanvas. The constructor builds the form, then loads or creates a uid
 * that persists in a record store named after dialog.storeName plus ".uid". Pressing OK in the
 * idle state starts a 40-second countdown timer and passes mode, channel, store name and uid to
 * the canvas before starting it. The state then becomes STATE_CONFIRM, where later OK or back
 * presses act only once the canvas reports state 2. release() drops the references to the form,
 * canvas and fonts.
 */
package app.verify;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas;

public class VerifyScreen implements Runnable, CommandListener {
    //常量
    final byte STATE_IDLE = 0;//起始状态
    final byte STATE_BUSY = 1;
    final byte STATE_CONFIRM = 2;//联网验证已启动
    /**
     * Starts at 0 (STATE_IDLE) by default, and this class only ever moves it to STATE_CONFIRM, in
     * startVerify.
     */
    byte state;
    private Font font, underlinedFont;
    Dialog dialog;
    /**
     * This class never clears it, so OK in the idle state always takes the branch that starts
     * verification.
     */
    boolean firstTime = true;
    String uid;
    String message = "短信服务点播（点\u201c确定\u201d后如出现联网提示，请选择移动梦网cmwap接入，此处为联网验证环节，不收取费用）";
    VerifyCanvas canvas;
    Timer timer;
    CountdownTask countdown;
    //供界面使用的变量
    Form form;
    StringItem chosenItem;
    StringItem priceItem;
    StringItem methodItem;
    StringItem statusItem;
    Command okCommand;
    Command backCommand;
    /**
     * In the confirm state, a value of 1 starts a second verification in mode 1 and any other
     * value finishes the dialog. This class only ever assigns 0.
     */
    int pendingChoice;
    long startedAt;
    String pendingUid = "";

    VerifyScreen(Dialog dialog) {

        canvas = new VerifyCanvas(dialog);
        this.dialog = dialog;
        //初始化组件
        form = new Form(dialog.title);
        statusItem = new StringItem("", "");
        chosenItem = new StringItem("您已选择：", "");
        priceItem = new StringItem("资费：", "");
        methodItem = new StringItem("获得方式：", message);
        //初始化命令
        okCommand = new Command("确定", Command.OK, 0);
        backCommand = new Command("返回", Command.BACK, 0);
        form.append(statusItem);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.append(chosenItem);
        form.append(priceItem);
        form.append(methodItem);
        form.setCommandListener(this);

        // Runs after dialog is assigned, because loadUid and saveUid read dialog.storeName.
        // Calling it earlier would dereference a null dialog.
        verify();

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED,
                Font.SIZE_SMALL);
    }


    void release() {
        canvas = null;//释放其他对象
        dialog = null;
        form = null;
        statusItem = null;
        chosenItem = null;
        priceItem = null;
        methodItem = null;
        okCommand = null;
        backCommand = null;
        font = null;
        underlinedFont = null;
    }


    void verify() {
        try {
            uid = loadUid();//载入uid
        } catch (Exception e) {// 若载入失败，则创建并保存
            // A missing or unreadable uid is replaced by the current millisecond time as a decimal
            // string, so a clock value of 1234567 becomes "1234567".
            uid = new StringBuffer().append(GameCanvas.nowMillis()).toString();
            try {
                // A save failure is only printed. The new uid still holds for this session but is
                // lost, so the next run generates another one.
                saveUid();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the store with createIfNecessary set to true and writes the uid with writeUTF, which
     * adds a 2-byte length prefix. It replaces record 1 when any record exists and otherwise adds
     * one, which in a fresh store becomes record 1.
     */
    private void saveUid() throws Exception {
        RecordStore rs = RecordStore.openRecordStore(dialog.storeName + ".uid",
                true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(baos);
        writer.writeUTF(uid);
        byte[] buffer = baos.toByteArray();
        writer.close();
        baos.close();
        if (rs.getNumRecords() != 0) {
            rs.setRecord(1, buffer, 0, buffer.length); // 替换
        } else {
            rs.addRecord(buffer, 0, buffer.length);
        }
        rs.closeRecordStore();

    }

    /**
     * With createIfNecessary set to false, a missing store makes openRecordStore throw, and
     * verify() treats that as a first run. A store without record 1 also throws, from getRecord.
     */
    private String loadUid() throws Exception {
        RecordStore rs = RecordStore.openRecordStore(dialog.storeName + ".uid",
                false);
        byte[] buffer = rs.getRecord(1);
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        DataInputStream reader = new DataInputStream(bais);
        String uid = reader.readUTF();
        reader.close();
        bais.close();
        rs.closeRecordStore();
        return uid;
    }

    /**
     * Cancels any running timer so that only one countdown ticks. The caller reads
     * countdown.seconds right after this returns to build its status text.
     */
    void startVerify(byte mode) {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        countdown = null;
        timer = new Timer();//定时器
        countdown = new CountdownTask(dialog);//定时器后的事件处理
        countdown.seconds = 40;
        // The first tick comes after 1000 ms, and each later tick comes after another 1000 ms.
        timer.schedule(countdown, 1000, 1000);//延迟1秒每隔1秒触发计数器

        state = STATE_CONFIRM;
        // The channel comes from the application property "CHID" and falls back to "022000" when
        // it is absent.
        String chid = dialog.midlet.getAppProperty("CHID");
        if (chid == null) {
            chid = "022000";
        }
        canvas.setMode(mode);//传入模式
        //设定状态
        canvas.setState(0);
        canvas.setChannel(chid);//设定渠道
        canvas.setStoreName(dialog.storeName);
        canvas.setUid(uid);//设定uid字符串
        canvas.start();//启动
    }

    public void run() {
    }

    /**
     * OK in the idle state starts verification. In the confirm state, OK and back are ignored
     * until canvas.getState() returns 2.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) { //确认并显示
            if (state == STATE_IDLE) { //起始屏点中资费
                if (firstTime) {
                    pendingChoice = 0;// 用户在资费表点确定
                    if (dialog.choice == -1) {
                        // A dialog.choice of -1 selects mode 0. Any other choice is passed on as
                        // the mode byte.
                        startVerify((byte) 0);
                    } else {
                        startVerify(dialog.choice);
                    }
                    statusItem.setText("联网验证中(本环节不收费)，请稍后(" + countdown.seconds
                            + "s)...");
                    // Both commands are removed so the user can neither restart verification nor
                    // back out while it runs. This method never adds them back.
                    form.removeCommand(okCommand);//去掉按钮
                    form.removeCommand(backCommand);
                } else {
                    // Completes the dialog with null arguments, clears the status line and returns
                    // the display to dialog.previous.
                    dialog.complete(null, null);
                    statusItem.setText(null);
                    Display.getDisplay(dialog.midlet).setCurrent(
                            dialog.previous);

                }
            } else if (state == STATE_CONFIRM) {
                if (canvas.getState() == 2) {
                    if (pendingChoice == 1) {
                        startVerify((byte) 1);
                        statusItem.setText("联网验证中(本环节不收费)，请稍后("
                                + countdown.seconds + "s)...");
                        form.removeCommand(okCommand);
                        form.removeCommand(backCommand);
                    } else {
                        dialog.complete(null, null);
                        statusItem.setText(null);
                        Display.getDisplay(dialog.midlet).setCurrent(
                                dialog.previous);
                    }
                }
            }
        } else if (command == backCommand) {
            if (state == STATE_IDLE) {
                // Backing out of the idle state marks an exit request, closes the dialog and
                // clears dialog.busy.
                dialog.exitRequested = true;
                dialog.close();
                statusItem.setText(" ");
                dialog.busy = false;
            } else if (state == STATE_CONFIRM) {
                if (canvas.getState() == 2) {
                    dialog.close();
                }
            }
        }
    }
}
