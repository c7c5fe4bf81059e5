/*
 * Lists reply reminders, or praise reminders when the launching intent carries "ispraise" true,
 * through a ReplyRemindAdapter. initView reads that flag and builds the adapter, then initData
 * loads the matching data set, sets the title and attaches listeners. Tapping a row works out the
 * sender's display name and opens a bottom menu whose entries are matched by text. The name entry
 * opens a profile, view and reply open BroadcastDetailActivity for a result, and delete removes
 * the row. A returned result carrying a position removes that row too. An end divider is shown
 * only while the list has rows, and SpeexPlayer playback is stopped when the menu opens and on
 * destroy.
 */
package com.cynorio.ui.activity.msgs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.adapter.ReplyRemindAdapter;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.activity.broadcast.BroadcastDetailActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.RemarksUtil;

import java.util.ArrayList;
import java.util.List;

public class RemindActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Request codes for the detail and reply screens; onActivityResult handles both the same way.
     */
    public static final int REMIND_STATE1 = 20;
    public static final int REMIND_STATE2 = 21;
    private LinearLayout mLayout;
    private ReplyRemindAdapter replylistAdapter = null;
    private TopNavigationBar topBar = null;
    private ListView msgList = null;  
    private View endDivier = null;
    /**
     * Stays -1 until the first row tap; menu callbacks use it, and returned results overwrite it.
     */
    private int mClickPosition = -1;
    private Bundle clickedRemind = null;
    /**
     * Shown as the first menu entry and later compared with the selected label to detect the
     * profile action.
     */
    private String name = "";
    private boolean ispraise = false;
    private SpeexPlayer mplayer = SpeexPlayer.getInstance();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_or_business_list);
        initView();
        // Runs after initView because it needs the ispraise flag and the adapter created there.
        initData();
    }
    
    @Override
    protected void initData()
    {
        if(ispraise)
        {
            replylistAdapter.initPraiseData();
            topBar.setTitleText(getResources().getString(R.string.praisewithreward));
        }
        else
        {
            replylistAdapter.initData();  
            topBar.setTitleText(getResources().getString(R.string.strReply));
        }
        
        msgList.setAdapter(replylistAdapter);
        // The divider is only made visible here; the delete paths hide it again once the count
        // reaches zero.
        if(replylistAdapter.getCount() > 0)
        {
            endDivier.setVisibility(View.VISIBLE);
        }
        topBar.getLeftButton().setOnClickListener(this);
        msgList.setOnItemClickListener(this); 
    }
    
    @Override
    protected void initView()
    {
    	mLayout = (LinearLayout) findViewById(R.id.layout);
        topBar = (TopNavigationBar)findViewById(R.id.topNavigationBar);
        ispraise = getIntent().getBooleanExtra("ispraise", false);
        endDivier = findViewById(R.id.endDivider);
        msgList = (ListView)findViewById(R.id.list);
        
        replylistAdapter = new ReplyRemindAdapter(this,ispraise);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
    {
        mClickPosition = position;
        // Adapter items are cast to Bundle; a null item skips the menu entirely.
        clickedRemind = (Bundle)replylistAdapter.getItem(mClickPosition);
        
        if(clickedRemind != null)
        {
            if(ispraise)
            {
                // Praise rows carry the sender name themselves, defaulting to "". Reply rows look
                // it up in stored user info, and when none is found, name is "".
                name = RemarksUtil.getRemarkName(clickedRemind.getString("fromid"),clickedRemind.getString("fromname",""));
            }
            else
            {
                Bundle bundle=DatabaseUtil.getUserInfo(clickedRemind.getString("fromid"));
                name = "";
                if(null!=bundle){
                    name=RemarksUtil.getRemarkName(clickedRemind.getString("fromid"),bundle.getString("username"));
                }
            }
            // The name has been resolved by now, so the menu's first entry shows it.
            showAlertMenu();
        }
    }
    
    public void showAlertMenu()
    {
    	// A rapid second tap returns without showing a menu; each menu action repeats this guard.
    	if(CommonUtils.isFastDoubleClick())
            return;
    	
    	// Disables auto-play and stops any playing voice clip before the menu appears.
    	mplayer.setAutoPlay(false);
        mplayer.stop();
        List<String> menu = new ArrayList<>();
        menu.clear();
        // The entries run name, view, reply (reply rows only), then delete, so for praise rows
        // index 2 is delete and for reply rows it is reply.
        menu.add(name);
        menu.add("查看");
		if(!ispraise)
		{
    		menu.add("回复");
		}
		menu.add("删除");
		CihiButtomPopWindow menuPop = new CihiButtomPopWindow(RemindActivity.this, "",
				menu, new CihiButtomPopWindow.OnMenuItemSelect() {
					
					@Override
					public void onMenuItemSelect(int selId) {
		            	// Matching on text rather than index keeps actions right when the reply
		            	// entry is absent; a name equal to another label is caught by this first
		            	// branch.
		            	if(TextUtils.equals(menu.get(selId), name))          // 查看资料
		            	{
		            		if(CommonUtils.isFastDoubleClick())
		                        return;
		                    goProfile();
		            	}
		            	else if(TextUtils.equals(menu.get(selId), "查看"))	  // 查看详情
		            	{
		            		if(CommonUtils.isFastDoubleClick())
		                        return;
		            		if(clickedRemind != null)
		                    {
		            			// Opens the detail screen in mode "4" and passes the row position,
		            			// which a returned result can send back for removal.
		            			startActivityForResult(BroadcastDetailActivity.createReplyIntent(RemindActivity.this,clickedRemind.getString("appealid"),"4",mClickPosition),REMIND_STATE1);
		                        overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
		                    }
		            	}
		            	else if(TextUtils.equals(menu.get(selId), "回复"))     // 回复
		            	{
		            		if(CommonUtils.isFastDoubleClick())
		                        return;
		            		if(clickedRemind != null)
		                    {
		            			// Reply mode "5" also passes the sender name, the comment id and
		            			// the sender id.
		            			startActivityForResult(BroadcastDetailActivity.createIntent(RemindActivity.this,clickedRemind.getString("appealid"),"5",mClickPosition,
		                                        name,
		                                        clickedRemind.getString("commentid"),
		                                        clickedRemind.getString("fromid")),REMIND_STATE2);
		                        overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
		                    }
		            	}
		            	else if(TextUtils.equals(menu.get(selId), "删除"))     // 删除
		            	{
		            		if(CommonUtils.isFastDoubleClick())
		                        return;
		            		
		            		if(ispraise)
		            		{
		            			replylistAdapter.delPraise(mClickPosition);
		            		}
		            		else
		            		{
		            			replylistAdapter.delRemind(mClickPosition);
		            		}
		            		// Hides the end divider once the last row is deleted.
		            		if(replylistAdapter.getCount() == 0 && endDivier.getVisibility() == View.VISIBLE)
		                    {
		                        endDivier.setVisibility(View.GONE);
		                    }
		            	}
					}
				});
		menuPop.showBottom(mLayout);
    }
    
    private void goProfile()
    {
        Intent intent = new Intent(RemindActivity.this, ProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("HiNum", clickedRemind.getString("fromid"));
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // With no result data, nothing is removed and the method returns before
        // super.onActivityResult runs.
        if(data==null){
            return;
        }else{
            Bundle bundle=data.getExtras();
            if(bundle!=null){
                // Neither the request code nor the result code is checked, and a missing
                // "position" key reads as 0, so that result removes the first row.
                mClickPosition = bundle.getInt("position");
                if(ispraise)
                {
                    replylistAdapter.delPraise(mClickPosition);
                }
                else
                {
                    replylistAdapter.delRemind(mClickPosition);
                }
                if(replylistAdapter.getCount() == 0 && endDivier.getVisibility() == View.VISIBLE)
                {
                    endDivier.setVisibility(View.GONE);
                }
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.leftButton)
        {
            finish();
            overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
        }
        super.onClick(view);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Playback is stopped again here because leaving the screen can happen while a clip plays.
        SpeexPlayer.getInstance().setAutoPlay(false);
        SpeexPlayer.getInstance().stop();
    }

}
