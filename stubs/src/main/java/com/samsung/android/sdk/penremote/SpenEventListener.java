// Stand-in for the S Pen Remote SDK's event listener (com.samsung.android.sdk.penremote, not served).
package com.samsung.android.sdk.penremote;

public interface SpenEventListener {
    void onEvent(SpenEvent event);
}
