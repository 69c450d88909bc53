/*
 * Lists the user's doctors and opens a one-to-one chat from either of two row buttons. setDoctor
 * supplies the ECContacts list. getView binds the name, department, title and hospital text, loads
 * the avatar through ImageLoader, and wires both buttons to start ChattingActivity with the
 * contact id and nickname. The feedback button differs from consulting only by adding "tiaozhuan"
 * set to 10 and by its analytics event name. The static createGroupChat builds the consulting
 * intent for callers outside the list.
 */
package com.zenlevio.tumour.mydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.util.CommonUtils;
import com.zenlevio.tumour.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MyDoctorListViewAdapter extends BaseAdapter {

    private List<ECContacts> doctor;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Square avatar side, taken in the constructor from the decoded height of the 104 drawable,
     * which is then recycled.
     */
    private int avatarHeight;

    public MyDoctorListViewAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ys_head_104);
        avatarHeight = bitmap.getHeight();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Stores the caller's list by reference and redraws.
     */
    public void setDoctor(List<ECContacts> doctor) {
        this.doctor = doctor;
        notifyDataSetChanged();
    }

    public List<ECContacts> getDoctor() {
        return doctor;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both yield 0 rows.
        return doctor == null || doctor.isEmpty() ? 0 : doctor.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return doctor.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The ViewHolder filled below lets later binds of a recycled view skip findViewById.
            convertView = mInflater.inflate(
                    R.layout.adapter_my_doctor_contact, null);
            viewHolder.mTextView = (TextView) convertView
                    .findViewById(R.id.doctor_name);
            viewHolder.departmentName = (TextView) convertView
                    .findViewById(R.id.department_name);
            viewHolder.titleName = (TextView) convertView
                    .findViewById(R.id.title_name);
            viewHolder.hospitalName = (TextView) convertView
                    .findViewById(R.id.hospital_name);
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.doctor_imag);
            viewHolder.consulting = (TextView) convertView
                    .findViewById(R.id.consulting);
            viewHolder.feedback = (TextView) convertView
                    .findViewById(R.id.feedback);
            // Requires the avatar's parent in adapter_my_doctor_contact to be a RelativeLayout;
            // the size is set once per inflated view because recycled views keep it.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.imageView
                    .getLayoutParams();
            lp.height = avatarHeight;
            lp.width = avatarHeight;
            viewHolder.imageView.setLayoutParams(lp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so that both listeners capture this row's contact object rather than a position.
        final ECContacts contacts = doctor.get(position);

        viewHolder.mTextView.setText(contacts.getNickname());
        viewHolder.departmentName.setText(contacts.getDepartmentName());
        viewHolder.titleName.setText(contacts.getTitlenName());
        viewHolder.hospitalName.setText(contacts.getHospitalName());

        // Requested on every bind, so a recycled row asks for this contact's avatar instead of
        // keeping only the previous row's image.
        String  imageUrl = UrlUtil.getAvatarUrl(APIService.IMAGE, contacts.getHeadurl());
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.imageView,
                ImageLoaderConfig.opDocttorHeadImg104);

        viewHolder.consulting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Drops a tap that CommonUtils reports as a fast repeat, before any intent is
                // built.
                if (CommonUtils.isFastDoubleClick()) return;
                Intent intent = new Intent(context, ChattingActivity.class);
                intent.putExtra("recipients", contacts.getContactid());
                intent.putExtra("contact_user", contacts.getNickname());
                context.startActivity(intent);

                MobclickAgent.onEvent(context, "doctor_doctor_chat");
            }
        });

        viewHolder.feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (CommonUtils.isFastDoubleClick()) return;
                Intent intent = new Intent(context, ChattingActivity.class);
                intent.putExtra("recipients", contacts.getContactid());
                // This extra is the only difference from the consult intent, and it matches the
                // type-1 path in GroupsAdapter.
                intent.putExtra("tiaozhuan", 10);
                intent.putExtra("contact_user", contacts.getNickname());
                context.startActivity(intent);
                MobclickAgent.onEvent(context, "doctor_doctor_trouble");
            }
        });
        return convertView;
    }

    /** Opens the chat with the doctor (the older home page's consult shortcut; type is the caller's kind of chat). */
    public static void createGroupChat(Context context, ECContacts contacts, int type) {
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra("recipients", contacts.getContactid());
        intent.putExtra("contact_user", contacts.getNickname());
        context.startActivity(intent);
    }

    private class ViewHolder {
        ImageView imageView;
        TextView mTextView;
        TextView departmentName;
        TextView titleName;
        TextView hospitalName;
        TextView consulting;
        TextView feedback;
    }
}
