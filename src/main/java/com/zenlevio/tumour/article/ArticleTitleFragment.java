/*
 * Drives an article's title bar: the left button finishes the host activity, right button 0 opens
 * a share dialog, and right button 1 toggles the favorite flag once UserManager's login check
 * allows it. The article arrives as a Parcelable argument and can be replaced by ArticleInfo
 * events from the Otto bus, which the fragment receives only between onResume and onPause.
 * setArticleFav sends the target state to APIService. On a "success" result it updates the
 * article's flag and notifies the onFavoriteListener. Its onFinish then redraws the favorite
 * button from the article's current flag.
 */
package com.zenlevio.tumour.article;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BusProvider;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * A {@link Fragment} showing the article title bar with back, share and
 * favorite buttons. Use the {@link ArticleTitleFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class ArticleTitleFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the article and onCreate reads it back.
     */
    private static final String ARG_PARAM_ARTICLE = "article";

    private TitleView title;
    private View rootView;

    private ArticleInfo mArticle;
    /**
     * Created on first share and reused afterwards.
     */
    private ShareDialog shareDialog;

    /**
     * Called only after the server confirms a favorite change.
     */
    private onFavoriteListener listener;

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @return A new instance of fragment ArticleTitleFragment.
     */
    public static ArticleTitleFragment newInstance(ArticleInfo article) {
        ArticleTitleFragment fragment = new ArticleTitleFragment();
        Bundle args = new Bundle();
        // The article is stored as a Parcelable argument, so the framework keeps it when it
        // recreates the fragment, and onCreate restores it.
        args.putParcelable(ARG_PARAM_ARTICLE, article);
        fragment.setArguments(args);
        return fragment;
    }

    public ArticleTitleFragment() {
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
        // Inflates once and reuses the cached view, first detaching it from any previous parent,
        // since a View can have only one parent.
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
        View v = inflater.inflate(R.layout.fragment_article_title, container, false);
        // Must precede the use of title below, which nothing else in this class assigns.
        ViewAttacher.attach(v, this);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int index) {
                getActivity().finish();
            }

            @Override
            public void onRightClick(int index) {
                // Index 0 shares and index 1 toggles the favorite; each first logs an analytics
                // event keyed by the article id, so mArticle must be non-null here.
                if (index == 0) {
                    MobclickAgent.onEvent(getActivity(), "article_share_click", mArticle.getId());
                    showShareDialog();
                } else if (index == 1) {
                    MobclickAgent.onEvent(getActivity(), "article_favorite", mArticle.getId());
                    UserManager.getInstance().checkLoginAndStartIntent(
                        getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                // Requests the inverse of the current flag, so each confirmed tap
                                // flips the state.
                                setArticleFav(!mArticle.isFavorite());
                            }
                        });
                }
            }
        });
        // setUpArticleFavoriteBtn dereferences mArticle, so it is skipped when no article argument
        // was given.
        if (mArticle != null) {
            setUpArticleFavoriteBtn();
        }
        return v;
    }

    /**
     * fav is the requested new state; it selects the toast text and is written to mArticle only
     * after a "success" result.
     */
    private void setArticleFav(final boolean fav) {
        APIService.getInstance().updateFavoriteData(getActivity(), mArticle.getId(), fav,
            new HttpHandler() {
                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    if (fav) {
                        Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError() {
                    super.onError();
                }

                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    // Only a "success" result changes the local flag; any other result leaves it
                    // as it was.
                    if ("success".equals(resultJo.optString("result"))) {
                        if (fav) {
                            Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                        }
                        mArticle.setFavorite(fav);

                        if (listener != null) {
                            listener.onFav(mArticle);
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
                    // Redrawing from mArticle on finish means a failed request leaves the button
                    // showing the unchanged state.
                    setUpArticleFavoriteBtn();
                }
            });
    }

    /**
     * Sets right button index 1: the unfavorite selector for a favorited article, otherwise the
     * star button.
     */
    private void setUpArticleFavoriteBtn() {
        if (mArticle.isFavorite()) {
            title.setRightBtnValue(null, getResources().getDrawable(
                R.drawable.artical_unfav_selector), 1);
        } else {
            title.setRightBtnValue(null, getResources().getDrawable(
                R.drawable.title_start_btn), 1);
        }
    }

    /**
     * Points the dialog at the current article every time, so a reused dialog never shares an
     * older one, and shows it only when it is not already visible.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());
        }
        shareDialog.setArticle(mArticle);
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    /**
     * Otto delivers posted ArticleInfo objects here while registered. Null articles, and articles
     * equal by ArticleInfo.equals to the current one, are ignored.
     */
    @Subscribe
    public void onArticleChange(ArticleInfo article) {
        if (article != null && !article.equals(mArticle)) {
            this.mArticle = article;
            setUpArticleFavoriteBtn();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from onResume to the matching unregister in onPause, so events posted
        // while paused are not delivered here.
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

    /**
     * Notified after the article's favorite state was changed successfully.
     */
    public interface onFavoriteListener {
        public void onFav(ArticleInfo article);
    }

    public onFavoriteListener getListener() {
        return listener;
    }

    public void setListener(onFavoriteListener listener) {
        this.listener = listener;
    }
}
