/*
 * Callback with a single no-argument notice that message data changed.
 */
package com.melrelio.pocketnet.ui.widgets;

public interface OnMessageDataChangedListener
{
    public void onMessageDataChanged();
}
