/*
 * Shows stored group-state records in a list and keeps that list current while the screen exists.
 * On creation it reads all records through DatabaseUtil into a GroupStateAdapter and registers
 * this activity's handler with the MessageTask singleton. handlerPacketMsg then adds each pushed
 * NEW_GROUPSTATE record to the adapter. The handler is registered again on every onResume and
 * cleared in onDestroy. A long press offers deleting one row, and the top bar's right button
 * offers wiping every record from both the database and the adapter.
 */
package com.cynorio.ui.activity.msgs;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.cynorio.adapter.GroupStateAdapter;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.AudioUtil;
import com.cynorio.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupStateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener
{    
    private GroupStateAdapter adapter;
    
    /**
     * Set once in initDate from the database and handed to the adapter; nothing else in this class
     * reads it.
     */
    private List<Bundle> lists = null;
    
    /**
     * Saved when a row is long-pressed so the menu callback, which runs later, deletes that same
     * row.
     */
    private int removeposition = 0;
    
    private CihiAlertDialog aleartDialog;    
    
    private ListView groupstatelistview;
    
    private TopNavigationBar topNavigationBar;
    
    private RelativeLayout mLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupstatelayout);
        initView();
        // Must follow initView, because it attaches the adapter to groupstatelistview, which
        // initView looks up.
        initDate();
        initListener();
    }
    
    @Override
    protected void onDestroy()
    {
        // Cleared before destruction so MessageTask no longer holds a handler for this finished
        // screen.
        MessageTask.getInstance().setGroupStateHandler(null);
        super.onDestroy();
    }
    
    @Override
    protected void onResume()
    {
        // Registered on every resume; the handler stays registered while paused and is only
        // cleared in onDestroy.
        MessageTask.getInstance().setGroupStateHandler(getHandler());
        super.onResume();
    }
    
    private void initListener()
    {
        groupstatelistview.setOnItemLongClickListener(this);
        topNavigationBar.getLeftButton().setOnClickListener(this);
        topNavigationBar.getRightButton().setOnClickListener(this); 
    }
    
    private void initDate()
    {
        MessageTask.getInstance().setGroupStateHandler(getHandler());
        
        DatabaseUtil db = new DatabaseUtil();
        db.open();
        lists = db.getGroupStates();
        db.close();
        
        adapter = new GroupStateAdapter(this,lists);
        groupstatelistview.setAdapter(adapter);
    }
    
    @Override
    protected void initView()
    {
        mLayout = (RelativeLayout) findViewById(R.id.layout);
        topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        groupstatelistview = (ListView)findViewById(R.id.groupstatelistview);
        // A zero divider height hides the ListView's row separators.
        groupstatelistview.setDividerHeight(0);
    }
    
    @Override
    public void onClick(@NonNull View view)
    {        
        switch (view.getId())
        {
            case R.id.leftButton:
                finish();
                overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
                break;
            case R.id.btnTopBarRight:
            	// The menu has a single entry, so its callback runs the clear-all without checking
            	// the selected index.
            	List<String> menu = new ArrayList<>();
            	menu.add("清空群组动态");
            	CihiButtomPopWindow menuPop = new CihiButtomPopWindow(GroupStateActivity.this, "",
            			menu, new CihiButtomPopWindow.OnMenuItemSelect() {
							
							@Override
							public void onMenuItemSelect(int arg0) {
								// Reads the records fresh from the database rather than from the
								// adapter, then deletes each by its "groupstateid"; null entries
								// are skipped.
								DatabaseUtil db = new DatabaseUtil();
				                db.open();
				                List<Bundle> mlist = db.getGroupStates();
				                for(Bundle bundle :mlist)
				                {
				                    if(bundle != null)
				                    {
				                        db.dltGroupState(bundle.getString("groupstateid"));
				                    }
				                }
				                db.close();
				                adapter.clearlists();
				                // Message 1 sends the refresh through handlerPacketMsg, where case
				                // 1 calls notifyDataSetChanged.
				                getHandler().sendEmptyMessage(1);
							}
						});
            	menuPop.showBottom(mLayout);
                break;
        }
        // The base class receives every click after the local handling, including buttons this
        // switch ignores.
        super.onClick(view);
    }
    
    @Override
    protected void handlerPacketMsg(Message msg)
    {
        Bundle bundle;
        switch(msg.what)
        {
        case What.NEW_GROUPSTATE:
            if(msg.getData() != null)
            {
                bundle = msg.getData();       
                // After the new record is added, the list jumps to position 0 and a message sound
                // plays.
                adapter.addItem(bundle);
                adapter.notifyDataSetChanged();
                groupstatelistview.setSelection(0);
                AudioUtil.recvMsg(AudioUtil.MSG_SOUND, true);                
            }
            break;
            case 1:
                adapter.notifyDataSetChanged();
                break;
        }
        super.handlerPacketMsg(msg);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3)
    {
        removeposition = position;
        List<String> menu = new ArrayList<String>();
        menu.add(getResources().getString(R.string.action_delete));
        CihiButtomPopWindow menuPop = new CihiButtomPopWindow(GroupStateActivity.this, "",
        		menu, new CihiButtomPopWindow.OnMenuItemSelect() {
					
					@Override
					public void onMenuItemSelect(int selId) {
						// Index 0 is the only entry, the delete action; the adapter removes the
						// row saved in removeposition.
						if(selId == 0)
						{
							adapter.delGroupStateItem(removeposition);   
							adapter.notifyDataSetChanged();
						}
					}
				});
        menuPop.showBottom(mLayout);
        // Returns false, so the ListView treats the long press as not consumed.
        return false;
    }
}
