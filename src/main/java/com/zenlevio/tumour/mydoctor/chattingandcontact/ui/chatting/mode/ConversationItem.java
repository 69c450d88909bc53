/*
 * Plain holder for a conversation row's username and time-description text.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode;

public class ConversationItem {
    public CharSequence mUsername;
    public CharSequence mTimeDescribe;
}
