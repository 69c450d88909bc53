package com.zenlevio.tumour.mydoctor.bean;

/**
 * A doctor as a row of MyListViewAdapter; the row reads none of its fields.
 */
public class Doctor {
}
