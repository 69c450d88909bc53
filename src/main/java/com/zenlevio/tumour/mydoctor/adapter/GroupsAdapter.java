/*
 * Lists work groups and turns a tap on either row button into a server request that opens a group
 * chat. setGroupsBean supplies the rows. getView binds each GroupsBean to a recycled ViewHolder
 * and rebinds both click listeners with the row's position. reqChatgroupCreate asks APIService for
 * the chat session and shows MainActivity's dialog while it waits. On success it stores a
 * GroupsBean through DoctorWorkgroupsSqlManager, then starts ChattingActivity. The two public
 * constants are the extra keys under which that intent carries the group ids.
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

import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorWorkgroupsSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupsBean;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.CommonUtils;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class GroupsAdapter extends BaseAdapter {
    /**
     * Extra key for the groupsChatId returned by the server; GROUP_ID_SER keys the id taken from
     * the list.
     */
    public static  final  String  GROUP_CHAT_ID = "group_chat_id";
    public static  final  String GROUP_ID_SER = "group_id_ser";
    private List<GroupsBean> groupsBean;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Side length for every row avatar, measured once in the constructor.
     */
    private int avatarHeight;

    public GroupsAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        // Decoded only for its height, then recycled: a 156-pixel-high decode makes every avatar
        // 156 by 156.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_104_hz);
        avatarHeight = bitmap.getHeight();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Keeps the caller's list reference rather than copying it, then asks the ListView to redraw.
     */
    public void setGroupsBean(List<GroupsBean> groupsBean) {
        this.groupsBean = groupsBean;
        notifyDataSetChanged();
    }

    public List<GroupsBean> getGroupsBean() {
        return groupsBean;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be shown before data arrives.
        return groupsBean == null ? 0 : groupsBean.size();
    }

    @Override
    public Object getItem(int position) {
        return groupsBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with attachToRoot false gives the row root layout params from the
            // ListView without adding it there.
            convertView = mInflater.inflate(R.layout.adapter_my_doctor_group, viewGroup, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.group_imag);
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.group_name);
            viewHolder.feedback = (TextView) convertView.findViewById(R.id.feedback);
            viewHolder.consulting = (TextView) convertView.findViewById(R.id.consulting);
            viewHolder.hospitalName = (TextView) convertView.findViewById(R.id.hospital_name);
            // The cast requires the avatar's parent in adapter_my_doctor_group to be a
            // RelativeLayout. Sizing is done only at inflation because recycled rows keep their
            // params.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.imageView
                    .getLayoutParams();
            lp.height = avatarHeight;
            lp.width = avatarHeight;
            viewHolder.imageView.setLayoutParams(lp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GroupsBean group = groupsBean.get(position);
        viewHolder.mTextView.setText(group.getName());
        viewHolder.hospitalName.setText(group.getHospitalName());
        // The image is set on every bind, so a recycled row shows this group's picture whenever
        // the flag is between 0 and 6.
        setGroupBg(viewHolder.imageView,group.getHeadImgFlag());
        // Listeners are replaced on every bind so that the captured position matches the row now
        // shown; feedback sends type 1 and consulting sends type 0.
        viewHolder.feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isFastDoubleClick()) return;
                reqChatgroupCreate(position, 1);
                MobclickAgent.onEvent(context,"doctor_group_trouble");
            }
        });
        viewHolder.consulting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isFastDoubleClick()) return;

                reqChatgroupCreate(position, 0);
                MobclickAgent.onEvent(context,"doctor_group_chat");
            }
        });
        return convertView;
    }

    public void setGroupBg(ImageView imageView,int headImgFlag) {
        // Flags 0 and 1 share the first image. Any other value sets nothing, so the view keeps its
        // previous image, which on a recycled row belongs to another group.
        switch (headImgFlag) {
            case 0:
                imageView.setImageResource(R.drawable.list_middle_head_104_zn01);
                break;
            case 1:
                imageView.setImageResource(R.drawable.list_middle_head_104_zn01);
                break;
            case 2:
                imageView.setImageResource(R.drawable.list_middle_head_104_zn02);
                break;
            case 3:
                imageView.setImageResource(R.drawable.list_middle_head_104_zn03);
                break;
            case 4:
                imageView.setImageResource(R.drawable.list_middle_head_104_zn04);
                break;
            case 5:
                imageView.setImageResource(R.drawable.list_middle_head_104_zn05);
                break;
            case 6:
                imageView.setImageResource(R.drawable.list_middle_head_104_zn06);
                break;
        }
    }

    private class ViewHolder {
        ImageView imageView;
        TextView mTextView;
        TextView feedback;
        TextView consulting;
        TextView hospitalName;
    }

    private void reqChatgroupCreate(final int position, final int type) {
        // Without a network the method returns before the dialog is shown, so nothing needs
        // hiding.
        if (!NetWorkUtils.checkNetWork(true)) return;
        // The adapter must be built with a MainActivity context: the cast fails for any other
        // type, and the null checks only cover a null context.
        final MainActivity mainActivity = (MainActivity) context;
        if (mainActivity != null)
            mainActivity.showDialog();
        // Read before the request and captured, so the response is paired with the tapped group
        // even if the list is replaced meanwhile.
        final String  groupidSer = groupsBean.get(position).getGroupIdSer();
        APIService.getInstance().reqChatgroupCreate(
                context, groupidSer,
                new HttpHandler() {
                    @Override
                    public void onEnd(String code, String msg, JSONObject resultJo) {
                        super.onEnd(code, msg, resultJo);
                        // The dialog is hidden for every result code, not only on success.
                        if (mainActivity != null)
                            mainActivity.hideDialog();
                        // "000" is the only code that stores the group and opens the chat; other
                        // codes end once the dialog closes.
                        if ("000".equals(code)) {

                            // The stored row mixes server fields with local values: the current
                            // user's saved id and "0" for both flags.
                            GroupsBean groups = new GroupsBean();
                            String groupName = resultJo.optString("groupName");
                            String rlgroupId = resultJo.optString("rlGroupId");
                            String groupsChatId = resultJo.optString("groupsChatId");
                            groups.setGroupId(rlgroupId);
                            groups.setPatientsid(UserManager.getInstance()
                                    .getSaveID());
                            groups.setName(groupName);
                            groups.setDeleteFlag("0");
                            groups.setIsChattingGroup("0");
                            groups.setGroupIdSer(groupidSer);//取的是获取群赋值时得到的id，并不是从这里解析出来的字段
                            groups.setGroupsChatId(groupsChatId);
                            DoctorWorkgroupsSqlManager.insertGroup(groups);

                            Intent intent = new Intent(
                                    context,
                                    ChattingActivity.class);
                            // The response's rlGroupId becomes the chat recipient, while
                            // groupsChatId and groupidSer travel under the class constants.
                            intent.putExtra("recipients",
                                    rlgroupId);
                            intent.putExtra("contact_user", groupName);
                            intent.putExtra(GROUP_CHAT_ID, groupsChatId);
                            intent.putExtra(GROUP_ID_SER,groupidSer);
                            // Only the feedback button (type 1) adds "tiaozhuan" with 10;
                            // consulting (type 0) opens a plain chat.
                            if (type != 0) {
                                intent.putExtra("tiaozhuan", 10);
                            }
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                        // The code is appended directly to the text, so code 500 shows the message
                        // followed by 500 with no separator.
                        ToastUtil.showMessage("会话创建失败" + code);
                        if (mainActivity != null)
                            mainActivity.hideDialog();
                    }
                });
    }

}
