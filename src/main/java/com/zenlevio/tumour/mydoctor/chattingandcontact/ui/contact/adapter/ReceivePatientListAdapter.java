/*
 * Backs a list of incoming add-contact requests, one row per RequestAddBuddyBean. Each row shows
 * the requester's nickname and avatar. It shows either ignore/accept buttons or, once the request
 * is handled, a status label. A button tap does four things: it sends the decision through
 * AddBuddyManager, deletes the stored request through RequestAddBuddySqlManager, updates the
 * bean's flags and redraws the list. The bean's needShowBtn and textViewState flags are shared
 * between the click handlers and getView, so they decide what each row displays on the next
 * redraw.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.RequestAddBuddySqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.addbuddymanage.AddBuddyManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.RequestAddBuddyBean;
import com.zenlevio.tumour.user.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReceivePatientListAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;

    /**
     * The list is held by reference and mutated in place by the click handlers, so the caller's
     * list sees the same flag changes.
     */
    public List<RequestAddBuddyBean> addBuddyBeans; //list数据源


    public ReceivePatientListAdapter(Context context, List<RequestAddBuddyBean> addBuddyBeans){
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);

        this.addBuddyBeans = addBuddyBeans;

    }


    @Override
    public int getCount() {
        // A null list yields zero rows, so getView, which reads the list without a null check, is
        // then never asked for a row.
        return null!=addBuddyBeans?addBuddyBeans.size():0;    //返回的list条数
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the bean, so code that needs the request itself
        // must index addBuddyBeans.
        return position; //返回条目位置
    }

    @Override
    public long getItemId(int position) {
        return position;   //列表id
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates and caches the child views only for a fresh row; recycled rows reuse the holder
        // stored in the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_receive_atients_item,null);
            holder.name = (TextView) convertView.findViewById(R.id.receive_patient_name);
            holder.ignoreBtn=(Button) convertView.findViewById(R.id.hulue);
            holder.agreedBtn=(Button) convertView.findViewById(R.id.jieshou);
            holder.receivePatientIv=(ImageView) convertView.findViewById(R.id.receive_patient_iv);
            holder.validationState = (TextView) convertView.findViewById(R.id.validation_state);
            holder.btnLl = (LinearLayout) convertView.findViewById(R.id.btnLl);

            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        // A handled request (needShowBtn true) hides the buttons and shows the label.
        // textViewState then picks accepted (true) or ignored (false). An unhandled one shows the
        // buttons and hides the label. Both branches set visibility, because a recycled row may
        // carry the other state.
        if(addBuddyBeans.get(position).isNeedShowBtn()){ //是否显示已经接收和已经忽略
            holder.btnLl.setVisibility(View.GONE);
            holder.validationState.setVisibility(View.VISIBLE);
            if(addBuddyBeans.get(position).isTextViewState()){
                holder.validationState.setText("已接受");
            }else{
                holder.validationState.setText("已忽略");
            }
        }else{
            holder.btnLl.setVisibility(View.VISIBLE);
            holder.validationState.setVisibility(View.GONE);
        }

        holder.name.setText(addBuddyBeans.get(position).getNickname());
        // The avatar URL is a fixed server prefix joined directly to the bean's picture path, with
        // no separator added.
        ImageLoader.getInstance().displayImage("http://www.medapp.example/zlyy/upload"+addBuddyBeans.get(position).getPicURL(),holder.receivePatientIv, ImageLoaderConfig.conversationLogin);

        //忽略添加
        holder.ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sends resFlag "2" for ignore. The accept handler sends "1" with the same
                // arguments otherwise.
                AddBuddyManager.getInstance().ignoreRequestAddByPhoneAndToPhoto(addBuddyBeans.get(position).getPhone(), UserManager.getInstance().getSavePhone(), "1","2");
                //将新的朋友信息从本地删除
                RequestAddBuddySqlManager.delRequestAddBuddy(addBuddyBeans.get(position).getContactid());
                // The row is marked handled regardless of how the server request ends, and
                // notifyDataSetChanged then makes getView swap the buttons for the label.
                addBuddyBeans.get(position).setNeedShowBtn(true); //显示处理状态
                addBuddyBeans.get(position).setTextViewState(false); //设置为已经忽略
                ReceivePatientListAdapter.this.notifyDataSetChanged();

                //发送广播
                Intent intent = new Intent();
                // Only the ignore path sends this broadcast from here. Both paths also trigger
                // AddBuddyManager's own broadcast when the request's onEnd runs.
                intent.setAction("com.tumor.addbuddyignores");
                MyApp.getInstance().sendBroadcast(intent);

            }
        });

        //同意添加
        holder.agreedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //将新的朋友信息从本地删除
                RequestAddBuddySqlManager.delRequestAddBuddy(addBuddyBeans.get(position).getContactid());

                // Here the local record is deleted before the request is sent, the reverse of the
                // ignore handler's order.
                AddBuddyManager.getInstance().ignoreRequestAddByPhoneAndToPhoto(addBuddyBeans.get(position).getPhone(), UserManager.getInstance().getSavePhone(), "1","1");

                addBuddyBeans.get(position).setNeedShowBtn(true); //显示处理状态
                addBuddyBeans.get(position).setTextViewState(true); //设置为已经接受
                ReceivePatientListAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * 存放控件 的ViewHolder
     */
    private class ViewHolder {
        TextView name;
        Button ignoreBtn;
        Button agreedBtn;
        ImageView receivePatientIv;
        TextView validationState;
        LinearLayout btnLl;
    }
}
