/*
 * Inflates the login layout under Robolectric and checks that ViewAttacher.attach fills the
 * holder's view fields with the views whose ids match the field names, or with the id named by
 * ViewAnchor. Fields marked ViewAnchor.Skip, a field whose type the found view does not fit, a
 * non-view field and a name with no matching view are all expected to stay null.
 */
package com.zenlevio.tumour.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevio.tumour.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewAttacherTest {

    static class Holder {
        EditText edtPhone;
        @ViewAnchor(R.id.btnLogin)
        View login;
        @ViewAnchor.Skip
        EditText edtPassword;
        TextView newUserRegistered;
        Button fogetPassword;
        List<String> title;
        TextView noSuchId;
    }

    @Test
    public void bindsViewFieldsByIdNameAndLeavesOthersAlone() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        // With no parent given, inflate hands back the layout's own top view, so every
        // findViewById below searches only this tree.
        View root = LayoutInflater.from(context).inflate(R.layout.activity_login, null);
        Holder holder = new Holder();

        ViewAttacher.attach(root, holder);

        assertSame(root.findViewById(R.id.edtPhone), holder.edtPhone);
        assertSame(root.findViewById(R.id.newUserRegistered), holder.newUserRegistered);
        assertSame(root.findViewById(R.id.btnLogin), holder.login);
        assertNull(holder.edtPassword);
        // fogetPassword is a TextView in the layout, not the Button the field asks for.
        assertNull(holder.fogetPassword);
        assertNull(holder.title);
        assertNull(holder.noSuchId);
    }
}
