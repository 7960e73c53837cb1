// Stand-in for the S Pen Remote SDK's event (com.samsung.android.sdk.penremote, not served): an event of an S Pen unit.
package com.samsung.android.sdk.penremote;

public class SpenEvent {
}
