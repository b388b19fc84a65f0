package com.yunos.tv.edu.form;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A form's handler on the main looper. It holds the form weakly, so pending messages do not keep a
 * closed form alive.
 */
public class FormMessageHandler extends Handler {

    protected final WeakReference<BaseForm> mFormRef;

    public FormMessageHandler(BaseForm form) {
        // The handler is bound to the main looper whatever thread builds it. Subclasses must check
        // mFormRef.get() for null, because the form may be gone.
        super(Looper.getMainLooper());
        mFormRef = new WeakReference<BaseForm>(form);
    }
}
