package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode;

//联系人存储
public class ContactStorageLogic {
}
