package com.zenlevio.tumour;

/**
 * A cell of CategoryFragment's grid; the fragment reads none of its fields.
 */
public class CategoryItem {
}
