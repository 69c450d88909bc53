/*
 * Title bar for the article detail screen, offering back, share (right button id 0) and a favorite
 * toggle (right button id 1). The current article comes from the "article" argument, or later from
 * onArticleChange, which the host activity calls directly and which also receives Otto bus events
 * while the fragment is resumed. A toggle first passes UserManager's login check and then asks the
 * server to update the favorite. On a "success" result it flips the article's flag, stores it in
 * the local collection table, and notifies both the instance listener and the static Iscancel
 * hook. When the request finishes, the favorite button is redrawn from the article's flag;
 * needShow decides whether the right buttons appear at all.
 */
package com.zenlevio.tumour.personalcenter.collection.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ShareDialog;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.CollectionArticleTowSqlManager;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BusProvider;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

/**
 * 我的收藏   资讯的详情 页面
 *
 */
public class ArticleTitleFragment extends Fragment {

    /**
     * Set by ViewAttacher.attach(v, this) in createView, not by any assignment in this class.
     */
    private TitleView title;
    /**
     * When false, setUpArticleFavoriteBtn clears both right buttons instead of drawing the
     * favorite icon; it takes effect only the next time that method runs.
     */
    private boolean needShow = true;

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    private static final String ARG_PARAM_ARTICLE = "article";

    private ArticleInfo mArticle;

    private View rootView;

    private onFavoriteListener listener;

    private ShareDialog shareDialog;

    /**
     * Static, so one hook is shared by all instances and the last addListenner call replaces any
     * earlier one; CollectionActivity registers itself here.
     */
    private static Iscancel iscancels;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param article the article to show.
     * @return A new instance of fragment ArticleTitleFragment.
     */
    public static ArticleTitleFragment newInstance(ArticleInfo article) {
        // The article goes into the arguments bundle and is read back in onCreate, so it survives
        // the fragment being recreated from its arguments.
        ArticleTitleFragment fragment = new ArticleTitleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_ARTICLE, article);
        fragment.setArguments(args);
        return fragment;
    }

    public ArticleTitleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArticle = getArguments().getParcelable(ARG_PARAM_ARTICLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached and returned again on later calls; removing it from its old
        // parent first avoids the framework's error for a child that already has a parent.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_article_title, container,
                false);
        ViewAttacher.attach(v, this);

        // TitleView reports right buttons by id: 0 opens the share dialog and 1 toggles the
        // favorite.
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int id) {
                getActivity().finish();
            }

            @Override
            public void onRightClick(int id) {
                if (id == 0) {
                    showShareDialog();
                } else if (id == 1) {
//                    收藏
                    UserManager.getInstance().checkLoginAndStartIntent(
                            getActivity(), new Runnable() {

                                @Override
                                public void run() {

                                    // The new value is the inverse of the article's flag at the
                                    // moment the Runnable runs, so a toggle sends true when the
                                    // article is not yet a favorite.
                                    setArticleFav(!mArticle.isFavorite());
                                }
                            });
                }
            }
        });
        // With no article yet, the button keeps its layout state until onArticleChange supplies
        // one.
        if (mArticle != null) {
            setUpArticleFavoriteBtn();
        }

        return v;
    }

    private void setArticleFav(final boolean fav) {
        APIService.getInstance().updateFavoriteData(getActivity(),
                mArticle.getId(), fav,
                new HttpHandler() {
                    @Override
                    public void onFailure(String code, String desc) {
                        super.onFailure(code, desc);
                        // The requested value, not the response, picks the failure message.
                        if (fav) {
                            ToastUtil
                                    .showMessage("收藏失败");
                        } else {
                            ToastUtil
                                    .showMessage("取消收藏失败");
                        }

                    }

                    @Override
                    public void onError() {
                        super.onError();
                    }

                    @Override
                    public void onEnd(String code, String desc, JSONObject jo) {
                        super.onEnd(code, desc, jo);
                        // Only a "result" of "success" changes state; any other reply leaves the
                        // flag, the table and both listeners untouched, and onFinish then redraws
                        // the button from the unchanged flag.
                        if ("success".equals(jo.optString("result"))) {
                            if (fav) {
                                ToastUtil
                                        .showMessage("收藏成功");
                            } else {
                                ToastUtil
                                        .showMessage("取消收藏成功");
                            }
                            mArticle.setFavorite(fav);
                            // Stores the article with its new flag; ArticalActivity later reads
                            // this row by id to set the favorite state when the screen opens.
                            CollectionArticleTowSqlManager.insertArticleInfo(mArticle);

                            // 添加监听
                            if (listener != null) {
                                listener.onFav(mArticle);
                            }
                            // Through this hook CollectionActivity reloads its list from the
                            // server.
                            if (iscancels != null) {
                                iscancels.cancal();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs on success and on failure alike, so the icon always matches
                        // mArticle's current flag.
                        setUpArticleFavoriteBtn();
                    }

                });
    }

    private void setUpArticleFavoriteBtn() {
        // Both right buttons, share (0) and favorite (1), are cleared with no text and no icon.
        if (!needShow) {
            title.setRightBtnValue(null, null, 0);
            title.setRightBtnValue(null, null, 1);
        } else {

            // getResources needs the fragment to be attached, so a detached fragment skips the
            // redraw instead of drawing an icon.
            if (isAdded()) {
                if (mArticle.isFavorite()) {
                    title.setRightBtnValue(null, getResources().getDrawable(R.drawable.button_shoucang2), 1);
                } else {
                    title.setRightBtnValue(null, getResources().getDrawable(R.drawable.button_shoucang1), 1);
                }
            }
        }
    }

    private void showShareDialog() {
        // The dialog is created once and reused; the article is set again on each call so it
        // shares the current one.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());
        }
        shareDialog.setArticle(mArticle);

        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    @SuppressWarnings("unused")
    private void hideShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    @Subscribe
    public void onArticleChange(ArticleInfo article) {
        // A null article, or one equal to the current one by ArticleInfo.equals, is ignored, so
        // the button is not redrawn for the same article.
        if (article != null && !article.equals(mArticle)) {
            mArticle = article;
            setUpArticleFavoriteBtn();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so bus events reach onArticleChange only while
        // the fragment is resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public onFavoriteListener getListener() {
        return listener;
    }

    public void setListener(onFavoriteListener listener) {
        this.listener = listener;
    }

    /**
     * Receives this fragment's article with its flag already updated, after a successful server
     * change.
     */
    public static interface onFavoriteListener {
        public void onFav(ArticleInfo article);
    }

    public static void addListenner(Iscancel iscancel) {
        iscancels = iscancel;

    }

    interface Iscancel {
        public void cancal();
    }

}
