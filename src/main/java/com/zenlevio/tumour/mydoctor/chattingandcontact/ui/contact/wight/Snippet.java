/*
 * Declares private references to a dialog TextView, a SortAdapter, a SideBar and a string map,
 * with no methods.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.wight;

import android.widget.TextView;

import java.util.Map;

public class Snippet {
    private TextView dialog;
    private SortAdapter adapter;
    private SideBar sideBar;
    private Map<String, String> callRecords;
}
