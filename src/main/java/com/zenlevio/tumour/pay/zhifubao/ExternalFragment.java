/*
 * Support-library fragment with no content of its own: onCreateView returns null, so hosting it
 * adds no view to the layout.
 */
package com.zenlevio.tumour.pay.zhifubao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ExternalFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return null;
    }

}
