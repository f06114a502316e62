package tpc.mobile.t2parking.dondeestaciono.gcm;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler that, while paused, keeps the messages storeMessage accepts and hands them to
 * processMessage, in order, on resume.
 */
public abstract class PauseHandler extends Handler {

    private final List<Message> mBuffer = new ArrayList<>();
    private boolean mPaused;

    public final void pause() {
        mPaused = true;
    }

    public final void resume() {
        mPaused = false;
        while (!mBuffer.isEmpty()) {
            sendMessage(mBuffer.remove(0));
        }
    }

    /**
     * @return true to keep the message until resume, false to drop it.
     */
    protected abstract boolean storeMessage(Message message);

    protected abstract void processMessage(Message message);

    @Override
    public final void handleMessage(Message msg) {
        if (mPaused) {
            if (storeMessage(msg)) {
                // The handled message is recycled after this call, so a copy is kept.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                mBuffer.add(copy);
            }
        } else {
            processMessage(msg);
        }
    }
}
