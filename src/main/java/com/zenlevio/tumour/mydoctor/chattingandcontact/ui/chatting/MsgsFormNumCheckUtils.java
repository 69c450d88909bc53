/*
 * Decides whether a message's form number is one the app can show, by exact match against a fixed
 * list.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting;

import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The form numbers this version of the app knows how to show.
 */
public class MsgsFormNumCheckUtils {

	private static final List<String> KNOWN = Arrays.asList("0", "10", "20", "30", "40", "50", "60", "100",
			"110", "111", "112", "113", "120", "140", "141", "142", "143", "201", "203", "204", "206", "207",
			"208", "209", "211", "212", "300", "301");

	/**
	 * A message without a form number is plain text, which every version shows.
	 */
	public static boolean checkFormNum(String formNum) {
		// An empty number passes; any other must match an entry exactly, so "40" passes but "41"
		// and "040" do not.
		return StringUtils.isEmpty(formNum) || KNOWN.contains(formNum);
	}
}
