/*
 * Single-method callback that delivers a string to listeners through onChanged.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

public interface OnMessageChange {

    void onChanged(String op);

}
