/*
 * Backs a grid of group members: setGroupMembers stores the list and redraws, and getView binds
 * each member's display name and avatar into a reused cell. The constructor measures the height of
 * the ys_head_104 drawable once, and each newly inflated cell sizes its avatar ImageView to a
 * square of that many pixels. Avatar URLs are built by UrlUtil from the APIService.IMAGE base and
 * loaded through the shared ImageLoader with the opDocttorHeadImg104 options.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.adapter;

import android.content.Context;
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
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupMembersBean;
import com.zenlevio.tumour.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater mInflater;

    public List<GroupMembersBean> getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(List<GroupMembersBean> groupMembers) {
        // Keeps the caller's list reference as is, so later changes to that list appear on the
        // next redraw.
        this.groupMembers = groupMembers;
        notifyDataSetChanged();
    }

    private List<GroupMembersBean> groupMembers;
    private int avatarHeight;

    public GroupGridViewAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // The bitmap is decoded only to read its pixel height, which already includes the density
        // scaling done by decodeResource; it is recycled right after.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ys_head_104);
        avatarHeight = bitmap.getHeight();
        if(!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public int getCount() {
        // Null and empty both give zero cells, so the grid can be attached before setGroupMembers
        // runs.
        if (groupMembers == null || groupMembers.isEmpty()) {
            return 0;
        }
        return groupMembers.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes a list is set; the grid asks only for positions below getCount.
        return groupMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holeder;
        // Inflation, holder lookup and avatar sizing happen only for a new cell; the holder is
        // kept as the view tag, so recycled cells keep their square size.
        if(convertView==null){
            holeder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_group_details,null);
            holeder.name = (TextView) convertView.findViewById(R.id.doctorName);
            holeder.receivePatientIv = (ImageView) convertView.findViewById(R.id.doctorHeadImage);
            //动态设置头像大小
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holeder.receivePatientIv.getLayoutParams();
            lp.height = avatarHeight;//设置当前控件布局的高度
            lp.width = avatarHeight;
            holeder.receivePatientIv.setLayoutParams(lp);

            convertView.setTag(holeder);
        }else{
            holeder = (ViewHolder) convertView.getTag();
        }
        // Image and name are rebound on every call, recycled cells included, so a reused cell
        // never shows the previous member.
        String imageUrl = UrlUtil.getAvatarUrl(APIService.IMAGE,groupMembers.get(position).getHeadImage());
        ImageLoader.getInstance().displayImage(imageUrl,holeder.receivePatientIv,ImageLoaderConfig.opDocttorHeadImg104);
        holeder.name.setText(groupMembers.get(position).getDisplayName());
        return convertView;
    }

    private class ViewHolder {
        ImageView receivePatientIv;
        TextView  name;
    }
}
