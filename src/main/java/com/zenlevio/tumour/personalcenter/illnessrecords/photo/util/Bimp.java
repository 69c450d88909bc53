/*
 * A single static mutable list shared by every screen, with no copying or locking. AlbumActivity
 * clears it and refills it when it closes.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.photo.util;

import java.util.ArrayList;

/**
 * The pictures picked from the album, shared by the screens that pick and show them.
 */
public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
