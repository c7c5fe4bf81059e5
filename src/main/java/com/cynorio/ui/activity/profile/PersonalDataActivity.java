/*
 * Fragment that shows a user's profile details (number, signature, career, area, hobby and charm
 * ranking) for the user number given to its constructor. The inflated view is cached in parentView
 * and detached from any old parent, so it can be handed back each time the view is recreated. Each
 * onResume reloads the record from the local database through initDate and then recomputes the
 * data list's height from the visible window frame. When a record exists, computeHight therefore
 * runs twice per resume. The static showCharmView is created on first inflation and cleared in
 * onDestroy only if it still belongs to this fragment's activity.
 */
package com.cynorio.ui.activity.profile;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.charm.CharmRankingUtil;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.util.CharmView;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.face.FaceConvertUtil;

@SuppressLint("ValidFragment")
public class PersonalDataActivity extends BaseFragment {
    /**
     * Cached root view. It is non-null after the first onCreateView, so the widgets are looked up
     * only once.
     */
    private View parentView = null;
    private TextView mTxtSignature;
    private TextView mTxtCareer;
    private TextView mTxtArea;
    private TextView mTxtHobby;
    private TextView mTxthi_number_header;
    private ImageView rankingIV;
    private TextView rankingTV;
    private boolean self;
    /**
     * Shared across instances. A later fragment replaces it, which is why onDestroy checks the
     * owning context before clearing it.
     */
    public static CharmView showCharmView;
    private LinearLayout data_scroll_ly;
    /**
     * Chooses in computeHight between always sizing the list to the window and sizing it only when
     * the content is tall.
     */
    private boolean isOnTop = false;
    private Rect outRect;
    /**
     * User number whose profile is shown; the no-argument constructor leaves it null.
     */
    private String hino;

    public PersonalDataActivity() {
    }

    public PersonalDataActivity(String hino) {
        this.hino = hino;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.activity_personal_data, container, false);
            // 初始化控件
            mTxtSignature = (TextView) parentView.findViewById(R.id.signature);
            mTxtCareer = (TextView) parentView.findViewById(R.id.career);
            mTxtArea = (TextView) parentView.findViewById(R.id.area);
            mTxtHobby = (TextView) parentView.findViewById(R.id.hobby);
            mTxthi_number_header = (TextView) parentView.findViewById(R.id.hi_number_header);
            rankingIV = (ImageView) parentView.findViewById(R.id.ivRanking);
            rankingTV = (TextView) parentView.findViewById(R.id.rankingTV);
            showCharmView = new CharmView(getActivity());
            data_scroll_ly = (LinearLayout) parentView.findViewById(R.id.data_scroll_ly);
        }
        // The cached view may still be attached to an earlier container, and returning it while it
        // has a parent would fail when it is added again.
        ViewGroup parent = (ViewGroup) parentView.getParent();
        if (parent != null) {
            parent.removeView(parentView);
        }

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initDate();
        computeHight();
    }

    @Override
    public void onDestroy() {
        if (showCharmView != null && showCharmView.getContext() == getActivity()) {
            showCharmView = null;
        }
        super.onDestroy();
    }

    /**
     * Measures the visible window area and, when the content is tall enough, fixes the data list's
     * height. Example: with a 1800px frame, if dip2px(252) gives 756 and dip2px(42) gives 126,
     * content taller than 1044px gets height 1674px; shorter content keeps MATCH_PARENT.
     */
    protected void computeHight() {
        try {
            outRect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero-height frame, as before layout, leaves the layout params untouched.
        if (outRect.height() > 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (!isOnTop) {
                if (data_scroll_ly.getHeight() > (outRect.height() - DisplayUtil.dip2px(252))) {
                    layoutParams.height = outRect.height() - DisplayUtil.dip2px(42);
                }
            } else {
                layoutParams.height = outRect.height() - DisplayUtil.dip2px(42);
            }
            data_scroll_ly.setLayoutParams(layoutParams);
        }

    }

    /**
     * 数据初始化
     */
    public void initDate() {
        DatabaseUtil db = new DatabaseUtil();
        db.open();
        Bundle result = DatabaseUtil.getUserInfo(hino);
        db.close();

        // Records whether the shown profile is the logged-in user, which picks the wording of the
        // unranked message.
        self = Api.getInstance().getUserName().equals(hino);

        // Without a database record, only the height is recomputed and the text fields keep their
        // previous contents.
        if (result != null) {
        } else {
            computeHight();
            return;
        }
        if (!StringUtil.isEmpty(hino)) {
            mTxthi_number_header.setText(hino);
        }
        if (!StringUtil.isEmpty(result.getString("signature"))) {
            FaceConvertUtil.setTextKeepEmoji(mTxtSignature, result.getString("signature", ""));
        }

        String careerTxt = result.getString("career");
        if (!StringUtil.isEmpty(careerTxt)) {
            FaceConvertUtil.setTextKeepEmoji(mTxtCareer, careerTxt);
        }
        // Area is built as "province-city". With only a city it becomes "-city", and with neither
        // it is set to empty text.
        StringBuffer area = new StringBuffer();

        if (!StringUtil.isEmpty(result.getString("province"))) {
            area.append(result.getString("province"));
        }
        if (!StringUtil.isEmpty(result.getString("city"))) {
            area.append("-");
            area.append(result.getString("city"));
        }
        mTxtArea.setText(area);

        if (!StringUtil.isEmpty(result.getString("hobby"))) {
            FaceConvertUtil.setTextKeepEmoji(mTxtHobby, result.getString("hobby", ""));
        }

        computeHight();

        // 显示魅力榜排名
        if (CharmRankingUtil.getProCharmRank(hino) != -1) {
            // A rank of -1 takes the else branch. Ranks 1 to 3 get their own badges, and any other
            // rank shares the fourth-to-tenth badge.
            int rank = CharmRankingUtil.getProCharmRank(hino);
            switch (rank) {
                case 1:
                    rankingIV.setImageResource(R.drawable.ic_ranking_first);
                    break;
                case 2:
                    rankingIV.setImageResource(R.drawable.ic_ranking_second);
                    break;
                case 3:
                    rankingIV.setImageResource(R.drawable.ic_ranking_three);
                    break;

                default:
                    rankingIV.setImageResource(R.drawable.ranking_four_ten);
                    break;
            }
            rankingTV.setText("魅力排行第" + rank + "名");
        } else {
            rankingIV.setImageResource(R.drawable.ranking_four_ten);
            rankingTV.setText(self ? R.string.ranking_down_self : R.string.ranking_down_other);
        }
    }


}
