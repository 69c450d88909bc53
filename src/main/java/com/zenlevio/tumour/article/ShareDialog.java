/*
 * Shows a dialog that lists five share targets in a grid and sends the current article to the one
 * tapped. initView builds the ShareEntity array and binds it through ShareAdapter. A tap dismisses
 * the dialog and dispatches by the entity's label: the first two targets go through WXUtil, and
 * the rest start WeiboShareActivity or TecentShareActivity with the article and a flag extra. Each
 * dispatched tap also reports an analytics event carrying the chosen channel, and a null article
 * or a failed network check makes taps do nothing.
 */
package com.zenlevio.tumour.article;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.common.view.BaseCustomDialog;
import com.zenlevio.tumour.tecent.TecentShareActivity;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.view.ViewAttacher;
import com.zenlevio.tumour.weibo.WeiboShareActivity;
import com.zenlevio.tumour.wxapi.WXUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ShareDialog extends BaseCustomDialog {

    private TextView tvTitle;
    private GridView gv;
    private ShareEntity[] shareEntities;
    private View view;
    private ShareAdapter adapter;
    private ArticleInfo article;


    public ShareDialog(Context context) {
        super(context, R.style.shareDialogStyle);
    }


    @Override
    protected int getLayoutResID() {
        return  0;
    }

    @Override
    protected View getLayoutView() {
        // initView looks up its children in the view stored here, so it depends on this method
        // having run first.
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
        return view;
    }

    @Override
    protected void initView() {
        tvTitle= (TextView) view.findViewById(R.id.tvTitle);
        gv = (GridView) view.findViewById(R.id.gv);
        gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The array order is the grid order, and each label is also the key matched in the click
        // handler, so a label must be changed in both places together.
        shareEntities = new ShareEntity[5];
        shareEntities[0]=new ShareEntity("微信好友",R.drawable.icon_wx);
        shareEntities[1]=new ShareEntity("朋友圈",R.drawable.icon_pengyouquan);
        shareEntities[2]=new ShareEntity("微博",R.drawable.icon_weibo);
        shareEntities[3]=new ShareEntity("QQ",R.drawable.icon_qq);
        shareEntities[4]=new ShareEntity("QQ空间",R.drawable.icon_qzone);
        adapter=new ShareAdapter(mContext,shareEntities);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Both conditions must hold; otherwise the dialog stays open and nothing is sent
                // or logged.
                if (NetWorkUtils.checkNetWork(true)&&article!=null) {
                    HashMap<String,String> map=new HashMap<String,String>();
                    ShareEntity shareEntity = (ShareEntity) ((Adapter) adapterView.getAdapter()).getItem(position);
                    // The dialog closes before dispatch, and the map collects the channel name for
                    // the event logged after the chosen branch.
                    dismiss();
                    if("微信好友".equals(shareEntity.getName())){
                        map.put("channel","ShareTypeWeixiSession");
                        WXUtil.getInstance().sendToWXSession(getContext(), article);
                    }else
                    if("朋友圈".equals(shareEntity.getName())){
                        map.put("channel","ShareTypeWeixiTimeline");
                        WXUtil.getInstance().sendToPengyouquan(getContext(), article);
                    }else
                    if("微博".equals(shareEntity.getName())){
                        map.put("channel","ShareTypeSinaWeibo");
                        Intent intent=new Intent(getContext(), WeiboShareActivity.class);
                        intent.putExtra("share",true);
                        intent.putExtra("article",article);
                        getContext().startActivity(intent);
                    }else
                    if("QQ".equals(shareEntity.getName())){
                        map.put("channel","ShareTypeQQ");
                        Intent intent=new Intent(getContext(), TecentShareActivity.class);
                        intent.putExtra("shareqq",true);
                        intent.putExtra("article",article);
                        getContext().startActivity(intent);
                    }else
                    if("QQ空间".equals(shareEntity.getName())){
                        map.put("channel","ShareTypeQQSpace");
                        Intent intent=new Intent(getContext(), TecentShareActivity.class);
                        intent.putExtra("shareqzone",true);
                        intent.putExtra("article",article);
                        getContext().startActivity(intent);
                    }
                    // Logged once per dispatched tap, with the channel key set by whichever branch
                    // matched.
                    MobclickAgent.onEvent(getContext(), "article_detail_share",map);
                }
            }
        });
    }

    @Override
    protected void setAttribute() {
    }

    public ArticleInfo getArticle() {
        return article;
    }

    /**
     * Stored as given; the click handler reads it at tap time, so a later call changes what gets
     * shared.
     */
    public void setArticle(ArticleInfo article) {
        this.article = article;
    }

    /**
     * The older pages' article: shared as the article bean, its page as the link.
     */
    public void setArticle(com.zenlevio.tumour.homepage.bean.ArticleInfo old) {
        // Fields not copied here, such as type and modify date, are left unset on the new bean.
        com.zenlevio.tumour.article.bean.DefaultArticleInfo info = new com.zenlevio.tumour.article.bean.DefaultArticleInfo();
        info.setArticleId(old.getId());
        info.setTitle(old.getTitle());
        info.setSummary(old.getSummary());
        info.setPreviewImg(old.getIcon());
        info.setArticleUrl(old.getArticlePath());
        info.setShareUrl(old.getArticlePath());
        setArticle(info);
    }

    /**
     * Adapter over the fixed entity array; a null array yields an empty grid.
     */
    private class ShareAdapter extends BaseAdapter{
        private Context context;
        private ShareEntity[] entities;

        private ShareAdapter(Context context,ShareEntity[] entities){
            this.context=context;
            this.entities=entities;
        }


        @Override
        public int getCount() {
            return entities==null?0:entities.length;
        }

        @Override
        public Object getItem(int position) {
            return entities==null?null:entities[position];
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since entities carry no other identity.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates only for a new cell and keeps the ViewHolder in the view's tag, so recycled
            // cells reuse it instead of looking up children again.
            ViewHolder holder = null;
            if(view==null){
                view= LayoutInflater.from(context).inflate(R.layout.adapter_share_dialog,viewGroup,false);
                ViewAttacher.attach(view, holder=new ViewHolder());
                view.setTag(holder);
            }else{
                holder=(ViewHolder)view.getTag();
            }
            ShareEntity entity = (ShareEntity) getItem(position);
            holder.shareIcon.setImageResource(entity.getIcon());
            holder.shareName.setText(entity.getName());
            return view;
        }
        class ViewHolder{
            ImageView shareIcon;
            TextView shareName;
        }
    }

    /**
     * Label and icon resource for one target; the label doubles as the dispatch key in initView.
     */
    private class ShareEntity{
        private String name;
        private int icon;
        private ShareEntity(String name,int icon){
            this.name=name;
            this.icon=icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }

}
