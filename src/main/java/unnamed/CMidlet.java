/*
 * Entry point: the first startApp builds a GameCanvas and starts its splash, and each later
 * startApp calls showScreen. showScreen creates the GameScreen once and makes it current, and
 * afterwards only notifies it to show again. pauseApp forwards to hideNotify, and instance is set
 * only through init or setInstance.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class CMidlet extends MIDlet {
    GameScreen gameScreen;
    /** 唯一。 */
    public static CMidlet instance;
    /**
     * Incremented only on the first start, so every later startApp resumes instead.
     */
    public static int startCount = 0;

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    protected void pauseApp() {
        gameScreen.hideNotify();
    }

    protected void startApp() throws MIDletStateChangeException {
        if (startCount == 0) {
            GameCanvas canvas = new GameCanvas(this);
            canvas.startSplash();
            startCount++;
        } else {
            showScreen();
        }
    }

    /**
     * 退出MIDlet。
     */
    public void quit() {
        notifyDestroyed();
    }

    /**
     * 设定这个对象为唯一实例。
     */
    public void setInstance() {
        instance = this;
    }

    /**
     * 首次调用时创建并显示游戏画面，之后通知画面重新显示。
     */
    public void showScreen() {
        if (gameScreen == null) {
            gameScreen = new GameScreen();
            Display.getDisplay(this).setCurrent(gameScreen);
        } else {
            gameScreen.showNotify();
        }
    }

    public void init() {
        setInstance();
    }

    public void resume() {
        showScreen();
    }
}
