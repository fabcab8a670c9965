/*
 * Carries the inputs of one billing check, which the setters fill before start, and hands the
 * answer back through two fields that CountdownTask polls from its timer thread.
 */
package app.verify;

/**
 * Runs the verification of one purchase on its own thread. getState() is 2 once the billing
 * service has answered, and paid then holds the answer.
 */
public class VerifyCanvas implements Runnable {
    Dialog dialog;
    byte mode;
    /**
     * Volatile while paid is not, so a thread that reads state 2 also sees the paid that was
     * written before it.
     */
    private volatile int state;
    String channel;
    String storeName;
    String uid;
    boolean paid;

    public VerifyCanvas(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns at once; the answer comes on the verification thread.
     */
    public void start() {
        paid = false;
        state = 1;//验证中
        new Thread(this).start();
    }

    /**
     * A failed request counts as not paid.
     */
    public void run() {
        boolean answer = false;
        try {
            answer = BillingService.verify(storeName, channel, uid, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // paid has to be written before state becomes 2; in the other order a poller could see 2
        // together with the old false.
        paid = answer;
        state = 2;//验证结束
    }
}
