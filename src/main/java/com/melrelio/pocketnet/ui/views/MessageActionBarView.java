/*
 * Inflates a bar of three message buttons (new, reply, delete) and exposes them through getters so
 * the hosting screen can attach its own click handlers. The buttons are bound only in
 * onFinishInflate. The framework calls that after inflating a layout that declares this view, and
 * the getters return null until it has run.
 */
package com.melrelio.pocketnet.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melrelio.pocketnet.R;

public class MessageActionBarView extends LinearLayout{
    
    private Button newMessageButton;
    private Button replyButton;    
    private Button deleteButton;
    
    public MessageActionBarView(Context context) {
        super(context);
        inflateView(context);
    }
    
    public MessageActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }
    
    /**
     * Adds the message_action_bar_view children directly to this layout; an exception is printed
     * and construction continues.
     */
    private void inflateView(Context context) {
        try {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(R.layout.message_action_bar_view, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        newMessageButton = (Button)findViewById(R.id.messageNewButton);
        replyButton = (Button)findViewById(R.id.messageReplyButton);
        deleteButton = (Button)findViewById(R.id.messageDeleteButton);   
    }
      
    /**
     * Returns the button bound in onFinishInflate; the bar attaches no listener to it.
     */
    public Button getNewMessageButton() {
        return newMessageButton;
    }
    
    public Button getReplyButton() {
        return replyButton;
    }
        
    public Button getDeleteButton() {
        return deleteButton;
    }  
    
}
