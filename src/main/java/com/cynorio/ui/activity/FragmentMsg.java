/*
 * Drives the messages tab. Three summary rows (replies, praise, group state) show unread counts
 * and last-event times read from DatabaseUtil. A RecyclerView lists recent IM contacts fetched
 * from the NIM MsgService. The fragment registers its handler with MessageTask between onCreate
 * and onDestroy, and handlerPacketMsg turns those messages into row refreshes or a full reload.
 * EventBus subscribers add or remove single contacts. Opening a summary row clears its stored
 * unread count before launching the detail screen.
 */
package com.cynorio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.chat.adapter.IMMessageAdapter;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.chat.event.ChangeRecentContactEvent;
import com.cynorio.chat.listener.IMMessageListener;
import com.cynorio.chat.ui.IMChatActivity;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.UIhelper;
import com.cynorio.event.Event;
import com.cynorio.event.NotifyUserInfo;
import com.cynorio.layoutManager.WrapContentLinearLayoutManager;
import com.cynorio.protocol.userinfo.UserInfo;
import com.cynorio.ui.activity.chat.ChatType;
import com.cynorio.ui.activity.contacts.AddConcerActivity;
import com.cynorio.ui.activity.msgs.GroupStateActivity;
import com.cynorio.ui.activity.msgs.RemindActivity;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.NormalItemView;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.im.event.UnreadEvent;
import com.im.util.MessageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * As the adapter's IMMessageListener, it receives taps, long presses and avatar taps on a contact
 * row through the three callbacks further down.
 */
public class FragmentMsg extends BaseFragment implements View.OnClickListener, IMMessageListener {


    /**
     * Inflated only once. Later onCreateView calls return the same view, so the widgets and the
     * adapter built with it persist for the life of this fragment instance.
     */
    private View mView = null;
    private TopNavigationBar topBar;
    private ImageButton add;
    private RecyclerView recyclerView;
    private IMMessageAdapter adapter;
    private NormalItemView msgCount;
    private NormalItemView praiseCount;
    private NormalItemView groupstate;
    /**
     * Session counters. They increase by one per NEW_REMIND or NEW_PRAISE message and reset to 0
     * when their row is opened. Above 99 the text shows "99+".
     */
    private int newRemind = 0;
    private int newPraise = 0;
    /**
     * While false, Event.USERINFO messages are ignored. Handling one clears it, so each request is
     * answered once.
     */
    private boolean isScanRequest = false;

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate, so MessageTask stops using this fragment's
        // handler once it is destroyed.
        MessageTask.getInstance().setRemindHandler(null);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the base fragment's handler with MessageTask. It is cleared again in
        // onDestroy.
        MessageTask.getInstance().setRemindHandler(getHandler());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the counters on every resume. Passing false only rebinds the existing rows and
        // does not re-query the contacts.
        updateTotalUi(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds and wires everything on the first call only. Because of this, onCreateView has
        // always run before onResume calls updateTotalUi.
        if (mView == null) {
            mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_msg, container, false);
            topBar = (TopNavigationBar) mView.findViewById(R.id.topNavigationBar);
            add = (ImageButton) mView.findViewById(R.id.add);
            recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
            msgCount = (NormalItemView) mView.findViewById(R.id.msgCount);
            msgCount.setIsMsgItem(true);
            msgCount.setHead(R.drawable.ic_msg_remind);
            msgCount.setTopLeftText("评论与回复");
            msgCount.setBottomText("没有新的回复");
            msgCount.setBorderVisible(true);
            praiseCount = (NormalItemView) mView.findViewById(R.id.praiseCount);
            praiseCount.setIsMsgItem(true);
            praiseCount.setHead(R.drawable.ic_msg_praise_tip);
            praiseCount.setTopLeftText("赞与赏");
            praiseCount.setBottomText("没有新的赞与赏");
            praiseCount.setBorderVisible(true);
            groupstate = (NormalItemView) mView.findViewById(R.id.groupstate);
            groupstate.setIsMsgItem(true);
            groupstate.setHead(R.drawable.groupstate);
            groupstate.setTopLeftText("群组动态");
            groupstate.setBorderVisible(true);

            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // Starts empty. getRecentContacts fills it asynchronously when the SDK query returns.
            adapter = new IMMessageAdapter(new ArrayList<>(), this);
            recyclerView.setAdapter(adapter);
            getRecentContacts();

            topBar.getLeftButton().setVisibility(View.GONE);
            add.setOnClickListener(this);
            msgCount.setOnClickListener(this);
            praiseCount.setOnClickListener(this);
            groupstate.setOnClickListener(this);
        }

        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // Tourists are sent to the login flow instead of the add-contact screen.
                if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                    UserLoginMode.getInstance().toLogin(getContext());
                    return;
                }
                getActivity().startActivity(new Intent(getActivity(), AddConcerActivity.class));
                getActivity().overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                break;
            // The braces give this case its own scope, so its local intent does not collide with
            // the intent declared in the msgCount case, which shares the switch's scope.
            case R.id.groupstate: {
                // Clears the stored count first, then announces the change through
                // MessageUtil.notifyUnreadMsg, then zeroes the local badge, and only then opens
                // the detail screen.
                DatabaseUtil.removeMsgNumById("groupstate", 4);
                MessageUtil.notifyUnreadMsg(null);
                groupstate.setMsgNum(0);
                Intent intent = new Intent();
                intent.setClass(getActivity(), GroupStateActivity.class);
                FragmentMsg.this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                break;
            }
            case R.id.msgCount:
                DatabaseUtil.removeMsgNumById("reply", 0);
                MessageUtil.notifyUnreadMsg(null);
                newRemind = 0;
                msgCount.setBottomText("有0条新回复");
                msgCount.setMsgNum(0);
                Intent intent = new Intent();
                intent.setClass(getActivity(), RemindActivity.class);
                FragmentMsg.this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                break;
            case R.id.praiseCount:
                DatabaseUtil.removeMsgNumById("praise", 3);
                MessageUtil.notifyUnreadMsg(null);
                newPraise = 0;
                praiseCount.setBottomText("有0条赞与赏");
                praiseCount.setMsgNum(0);
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), RemindActivity.class);
                // Opens the same RemindActivity as the reply row. The only difference is the
                // ispraise extra set to true.
                intent1.putExtra("ispraise", true);
                FragmentMsg.this.startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                break;
        }
    }

    /**
     * Opens DatabaseUtil only around the single read of the newest group-state record. The row is
     * hidden when there is no record or its groupstatevalue is empty. A value of "0" shows a
     * joined line with the group name. Any other value shows the applicant, the group name and the
     * stated reason.
     */
    private void notifyGroupState() {
        DatabaseUtil databaseUtil = new DatabaseUtil();
        databaseUtil.open();
        Bundle bundle = databaseUtil.getFirstGroupState();
        databaseUtil.close();
        if (bundle != null && !StringUtil.isEmpty(bundle.getString("groupstatevalue"))) {
            groupstate.setVisibility(View.VISIBLE);
            if (TextUtils.equals(bundle.getString("groupstatevalue"), "0")) {
                groupstate.setBottomText("你已加入 \"" + bundle.getString("groupname") + "\"");
            } else {
                groupstate.setBottomText(bundle.getString("groupusername") + " 申请加入 \"" + bundle.getString("groupname") + "\" 理由：" + bundle.getString("groupapply"));
            }
        } else {
            groupstate.setVisibility(View.GONE);
        }

    }

    /**
     * Re-reads the reply, praise and group-state counts and last times from DatabaseUtil into the
     * three rows. If the adapter exists, it then posts UNREAD_MSG_CHANGED on EventBus. With
     * updateData true, it reloads contacts for a normal login or empties the list for a tourist.
     * With false, it only rebinds the current rows.
     */
    public void updateTotalUi(boolean updateData) {
        msgCount.setBottomText("有" + (newRemind <= 99 ? newRemind : "99+") + "条新回复");
        // A stored count of exactly 100 prints as "99+". For example, 5 gives 有5条新回复 and 100 gives
        // 有99+条新回复. The same count then drives the badge.
        msgCount.setBottomText("有" + (DatabaseUtil.getUnreadMsgNumById("reply", 0) == 100 ? "99+" : DatabaseUtil.getUnreadMsgNumById("reply", 0)) + "条新回复");
        msgCount.setMsgNum(DatabaseUtil.getUnreadMsgNumById("reply", 0));
        msgCount.setTopRightText(DateUtil.getShorTime(DatabaseUtil.getLastRemindTime()));
        praiseCount.setBottomText("有" + (DatabaseUtil.getUnreadMsgNumById("praise", 3) == 100 ? "99+" : DatabaseUtil.getUnreadMsgNumById("praise", 3)) + "条赞与赏");
        praiseCount.setMsgNum(DatabaseUtil.getUnreadMsgNumById("praise", 3));
        praiseCount.setTopRightText(DateUtil.getShorTime(DatabaseUtil.getLastPraiseTime()));
        notifyGroupState();
        groupstate.setMsgNum(DatabaseUtil.getUnreadMsgNumById("groupstate", 4));
        groupstate.setTopRightText(DateUtil.getShorTime(DatabaseUtil.getLastGroupStateTime()));

        // Stops before the EventBus post and the list work if no adapter has been created yet.
        if (adapter == null) {
            return;
        }

        EventBus.getDefault().post(new UnreadEvent().setType(What.UNREAD_MSG_CHANGED));

        if (updateData) {
            // Only NORMAL and TOURIST are handled. Any other login mode leaves the list unchanged.
            switch (UserLoginMode.getInstance().getCurrentMode()) {
                case NORMAL:
                    getRecentContacts();
                    break;
                case TOURIST:
                    // Tourists see an empty conversation list instead of a query result.
                    adapter.setImMessages(new ArrayList<>());
                    break;
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        // TOTALMSGUI triggers a full refresh that includes reloading recent contacts. Each NEW_*
        // case updates only its own row, and the null checks cover messages that arrive before the
        // view is inflated.
        switch (msg.what) {
            case What.TOTALMSGUI:
                updateTotalUi(true);
                break;
            case What.NEW_REMIND:
                // The counter increases even when the row is absent. On the 100th message the text
                // shows "99+", while the badge still comes from the database count.
                newRemind++;
                if (msgCount != null) {
                    msgCount.setBottomText("有" + (newRemind <= 99 ? newRemind : "99+") + "条新回复");
                    msgCount.setTopRightText(DateUtil.getShorTime(DatabaseUtil.getLastRemindTime()));
                    msgCount.setMsgNum(DatabaseUtil.getUnreadMsgNumById("reply", 0));
                }
                break;
            case What.NEW_PRAISE:
                newPraise++;
                if (praiseCount != null) {
                    praiseCount.setBottomText("有" + (newPraise <= 99 ? newPraise : "99+") + "条赞与赏");
                    praiseCount.setTopRightText(DateUtil.getShorTime(DatabaseUtil.getLastPraiseTime()));
                    praiseCount.setMsgNum(DatabaseUtil.getUnreadMsgNumById("praise", 3));
                }
                break;
            case What.NEW_GROUPSTATE: {
                if (groupstate != null) {
                    notifyGroupState();
                    groupstate.setTopRightText(DateUtil.getShorTime(DatabaseUtil.getLastGroupStateTime()));
                    groupstate.setMsgNum(DatabaseUtil.getUnreadMsgNumById("groupstate", 4));
                }
                break;
            }
            // Acts only while isScanRequest is set. It clears the flag and UserInfo's handler. A
            // non-null obj is shown as a toast. Otherwise closed equal to "1" shows the forbidhino
            // message, and any other value opens ProfileActivity for the returned hino.
            case Event.USERINFO: {
                if (isScanRequest) {
                    isScanRequest = false;
                    UserInfo.setHandler(null);

                    if (msg.obj != null) {
                        ToastUtil.showLongToast(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT);
                    } else if (msg.getData() != null) {
                        if (msg.getData().getString("closed") != null && msg.getData().getString("closed").equals("1")) {
                            ToastUtil.showToast(getContext(), null, R.string.forbidhino);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), ProfileActivity.class);
                            intent.putExtra("HiNum", msg.getData().getString("hino"));
                            getContext().startActivity(intent);
                        }
                    }
                }
                break;
            }
            // Message code 522 is answered with the getdataerror string as a toast.
            case 522:
                ToastUtil.showLongToast(getActivity(), getResources().getString(R.string.getdataerror), Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Asynchronous. When the NIM query completes, its callback replaces the adapter's whole list
     * with the returned recent contacts.
     */
    public void getRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable e) {
                        adapter.setImMessages(recents);
                    }
                });
    }

    @Override
    public void onIMMessageClick(RecentContact message) {
        // Opens the chat, passing the contact's session type and id in a ChatTransferData under
        // the "data" extra.
        Intent intent = new Intent(getActivity(), IMChatActivity.class);
        intent.putExtra("data", new ChatTransferData()
                .setSessionType(message.getSessionType())
                .setSessionId(message.getContactId()));

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    @Override
    public void onIMMessageLongClick(RecentContact message) {
        List<String> chatList = new ArrayList<>();
        chatList.add(getResources().getString(R.string.action_delete));
        CihiButtomPopWindow mWindow = new CihiButtomPopWindow(getActivity(), "", chatList, position -> {
            String title = "确定要删除\"" + UserInfoUtil.getName(message.getContactId(), message.getSessionType()) + "\"的会话吗？会话删除后关联的聊天记录将一并删除";
            new CihiAlertDialog(getActivity(), new CihiAlertDialog.DialogListener() {
                @Override
                public void onOk() {
                    NIMClient.getService(MsgService.class)
                            .deleteRecentContact2(message.getContactId(), message.getSessionType());
                    // P2P drafts are keyed as NORMALCHAT. Every other session type, Team included,
                    // is keyed as GROUPCHAT.
                    SPUtil.getInstance().dltChat_Draft(message.getContactId(), message.getSessionType() == SessionTypeEnum.P2P
                            ? ChatType.NORMALCHAT
                            : ChatType.GROUPCHAT);
                    SPUtil.getInstance().destortyChatBurnState(message.getContactId());
                }

                @Override
                public void onCancel() {
                }
            }, "删除会话", title, "取消", "确定").show();
        });
        mWindow.showBottom(mView);
    }

    @Override
    public void onAvatarClick(RecentContact message) {
        // For P2P, opens the profile keyed by contact id. For Team, opens group detail only when
        // UserInfoUtil resolves a group id, and otherwise shows a short toast. Other session types
        // do nothing.
        switch (message.getSessionType()) {
            case P2P: {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("HiNum", message.getContactId());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                break;
            }
            case Team: {
                if (TextUtils.isEmpty(UserInfoUtil.getGroupId(message.getContactId()))) {
                    ToastUtil.show("你已");
                    break;
                }
                UIhelper.startGroupDetail(getActivity(), UserInfoUtil.getGroupId(message.getContactId()), message.getContactId());
                break;
            }
        }
    }

    /**
     * Event type 0 adds the event's contact to the list and type 1 removes it. Other types, a null
     * event or a missing adapter are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshUI(ChangeRecentContactEvent event) {
        if (adapter == null || event == null) {
            return;
        }
        switch (event.getType()) {
            case 0:
                adapter.addItem(event.getMessage());
                break;
            case 1:
                adapter.delItem(event.getMessage());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshUserInfo(NotifyUserInfo info) {
        if (adapter == null || info == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }
}
