/*
 * Turns team notification messages into readable Chinese text and falls back to the plain content
 * for every other message. Both getMsgShowText overloads reach getTeamNotificationText. That
 * method stores the team id in a thread-local, switches on the attachment type to pick one
 * builder, and then clears the id. The builders resolve accounts through getTeamMemberDisplayName,
 * which reads that thread-local, so they are only called from inside getTeamNotificationText. The
 * current user is shown as "你" and any other account by its looked-up name.
 */
package com.im.help;

import android.text.TextUtils;

import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.protocol.Api;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.MuteMemberAttachment;

import java.util.List;

/**
 * 群通知辅助类
 */
public class TeamNotificationHelper {

    /**
     * Per-thread slot holding the team id while one notification is built, so the private builders
     * can reach it without taking a parameter. Because it is a ThreadLocal, calls on different
     * threads do not see each other's value.
     */
    private static ThreadLocal<String> teamId = new ThreadLocal<>();

    /**
     * Team messages whose attachment is a NotificationAttachment are rendered as notification text.
     * Everything else shows its plain content.
     */
    public static String getMsgShowText(IMMessage message) {
        String text = "";
        // A null attachment fails the instanceof test, so it falls through to the plain-content
        // branch.
        if (message.getSessionType() == SessionTypeEnum.Team && message.getAttachment() instanceof NotificationAttachment) {
            text += TeamNotificationHelper.getTeamNotificationText(message, message.getSessionId());
        } else {
            // String concatenation turns a null content into the text "null".
            text += message.getContent();
        }

        return text;
    }

    public static String getMsgShowText(RecentContact message) {
        String text = "";
        if (message.getSessionType() == SessionTypeEnum.Team && message.getAttachment() instanceof NotificationAttachment) {
            text += TeamNotificationHelper.getTeamNotificationText(message.getContactId(),
                    message.getFromAccount(), (NotificationAttachment) message.getAttachment());
        } else {
            text += message.getContent();
        }

        return text;
    }

    /**
     * 群通知内容
     *
     * @param message 通知消息
     * @return 内容
     */
    public static String getTeamNotificationText(IMMessage message, String tid) {
        // The cast relies on the caller having checked the attachment type, as getMsgShowText
        // does. The team id passed on is the message's session id.
        NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
        return TeamNotificationHelper.getTeamNotificationText(message.getSessionId(), message.getFromAccount(), attachment);
    }

    public static String getTeamNotificationText(String teamId, String fromAccount, NotificationAttachment attachment) {
        // The id is set before building and cleared afterwards, so the value does not linger on
        // this thread between calls.
        TeamNotificationHelper.teamId.set(teamId);
        String text = buildNotification(teamId, fromAccount, attachment);
        TeamNotificationHelper.teamId.set(null);
        return text;
    }

    private static String buildNotification(String teamId, String fromAccount, NotificationAttachment attachment) {
        String text = "";
        // Each case casts the attachment to the subclass that its builder reads targets from.
        // Types not listed here fall to the default, which prefixes the sender's display name to
        // "unknown message".
        switch (attachment.getType()) {
            case InviteMember:
                text = buildInviteMemberNotification((MemberChangeAttachment) attachment, fromAccount);
                break;
            case KickMember:
                text = buildKickMemberNotification((MemberChangeAttachment) attachment);
                break;
            case LeaveTeam:
                text = buildLeaveTeamNotification(fromAccount);
                break;
            case DismissTeam:
                text = buildDismissTeamNotification(fromAccount);
                break;
            case PassTeamApply:
                text = buildManagerPassTeamApplyNotification((MemberChangeAttachment) attachment);
                break;
            case TransferOwner:
                text = buildTransferOwnerNotification(fromAccount, (MemberChangeAttachment) attachment);
                break;
            case AddTeamManager:
                text = buildAddTeamManagerNotification((MemberChangeAttachment) attachment);
                break;
            case RemoveTeamManager:
                text = buildRemoveTeamManagerNotification((MemberChangeAttachment) attachment);
                break;
            case AcceptInvite:
                text = buildAcceptInviteNotification(fromAccount, (MemberChangeAttachment) attachment);
                break;
            case MuteTeamMember:
                text = buildMuteTeamNotification((MuteMemberAttachment) attachment);
                break;
            case UpdateTeam:
                text = "群资料已更新";
                break;
            default:
                text = getTeamMemberDisplayName(fromAccount) + ": " + "unknown message";
                break;
        }

        return text;
    }

    private static String getTeamMemberDisplayName(String account) {
        // Hands the thread-local team id on, but the name that comes back depends only on the
        // account.
        return getTeamMemberDisplayNameYou(teamId.get(), account);
    }

    /**
     * 当前用户显示为“你”，其他用户显示用户名称
     *
     * @return 返回显示的名称
     */
    public static String getTeamMemberDisplayNameYou(String teamId, String account) {
        // Compares the account with the logged-in user name from Api. On a match it returns "你";
        // otherwise it looks up a name and falls back to "未知". The teamId parameter is not
        // consulted.
        return TextUtils.equals(account, Api.getInstance().getUserName()) ? "你" :
                UserInfoUtil.getName(account, "未知");
    }

    private static String buildMemberListString(List<String> accounts, String owner) {
        StringBuilder sb = new StringBuilder();
        String str;
        for (String account : accounts) {
            // A non-empty owner is left out of the list. For example, targets [a, b, op] with
            // owner op yields "A,B", where A and B are the looked-up names.
            if (!TextUtils.isEmpty(owner) && owner.equals(account)) {
                continue;
            }
            sb.append(TeamNotificationHelper.getTeamMemberDisplayName(account)).append(",");
        }
        // 去掉末尾的逗号
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        str = sb.toString();

        return str;
    }

    private static String buildInviteMemberNotification(MemberChangeAttachment a, String opAccount) {
        // The inviter is passed as owner, so they do not appear among the invited. For example, op
        // inviting [a, op] gives "<op> 邀请 <a> 加入群", with each account replaced by its display
        // name.
        return TeamNotificationHelper.getTeamMemberDisplayName(opAccount) + "邀请 "
                + TeamNotificationHelper.buildMemberListString(a.getTargets(), opAccount) + " 加入群";
    }

    private static String buildKickMemberNotification(MemberChangeAttachment a) {
        return TeamNotificationHelper.buildMemberListString(a.getTargets(), null) + " 已被移出群";
    }

    private static String buildLeaveTeamNotification(String account) {
        return TeamNotificationHelper.getTeamMemberDisplayName(account) + " 离开本群";
    }

    private static String buildDismissTeamNotification(String account) {
        return TeamNotificationHelper.getTeamMemberDisplayName(account) + " 解散本群";
    }

    private static String buildManagerPassTeamApplyNotification(MemberChangeAttachment a) {
        return "管理员通过用户 " + TeamNotificationHelper.buildMemberListString(a.getTargets(), null) + " 的入群申请";
    }

    private static String buildTransferOwnerNotification(String account, MemberChangeAttachment a) {
        String from = TeamNotificationHelper.getTeamMemberDisplayName(account);
        // Targets are listed with no owner filter, so every target account appears.
        String to = TeamNotificationHelper.buildMemberListString(a.getTargets(), null);
        return from + " 将群转移给 " + to;
    }

    private static String buildAddTeamManagerNotification(MemberChangeAttachment a) {
        return TeamNotificationHelper.buildMemberListString(a.getTargets(), null) + " 被任命为管理员";
    }

    private static String buildRemoveTeamManagerNotification(MemberChangeAttachment a) {
        return TeamNotificationHelper.buildMemberListString(a.getTargets(), null) + " 被撤销管理员身份";
    }

    private static String buildAcceptInviteNotification(String account, MemberChangeAttachment a) {
        String from = TeamNotificationHelper.getTeamMemberDisplayName(account);
        String to = TeamNotificationHelper.buildMemberListString(a.getTargets(), null);
        // The sender's name goes first, and the target list fills the inviter slot in the
        // sentence.
        return from + " 接受了 " + to + " 的入群邀请";
    }

    private static String buildMuteTeamNotification(MuteMemberAttachment a) {
        // The suffix is chosen from isMute(): "禁言" when muting and "解除禁言" when unmuting.
        return TeamNotificationHelper.buildMemberListString(a.getTargets(), null) + "被管理员" + (a.isMute() ? "禁言" : "解除禁言");
    }


}
