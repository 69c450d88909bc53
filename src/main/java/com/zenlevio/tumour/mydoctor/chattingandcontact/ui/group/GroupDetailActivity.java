package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group;
public class GroupDetailActivity extends android.app.Activity {}
