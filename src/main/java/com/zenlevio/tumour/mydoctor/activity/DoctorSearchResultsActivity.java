package com.zenlevio.tumour.mydoctor.activity;
public class DoctorSearchResultsActivity extends android.app.Activity {}
